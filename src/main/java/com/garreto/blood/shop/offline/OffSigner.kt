package com.garreto.blood.shop.offline

/**
 * A signing identity: [sign] delegates to the wrapped signer function.
 */
class OffSigner(
    val staffId: String,
    val name: String,
    val perms: Set<String>,
    val maxDiscountPct: Int,
    val owner: Boolean,
    val uid: String?,
    private val signer: (String) -> String,
) {
    /**
     * Neither perms nor maxDiscountPct is checked here; every message goes straight to the wrapped
     * function.
     */
    fun sign(message: String) = signer(message)
}

package com.garreto.blood.labstock

/**
 * One row of the receive form before it's sent. [itemId] null = no item picked yet.
 */
internal data class LineDraft(
    val key: Int,
    val itemId: String? = null,
    val qty: String = "",
    val cost: String = "",
    val expiry: String? = null,
)

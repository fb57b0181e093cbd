package com.garreto.blood.work

/**
 * A named permission set with its discount cap.
 */
data class StaffSet(
    val key: String,
    val perms: List<String>,
    val maxDiscountPct: Int,
)

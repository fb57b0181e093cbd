/*
 * Holds one staff record as immutable data; time fields and daily counters default to zero.
 */
package com.garreto.blood.work

data class StaffMember(
    val id: String,
    val email: String,
    val name: String,
    val set: String,
    val perms: List<String>,
    val maxDiscountPct: Int,
    val status: String,
    val invitedAt: Long = 0,
    val expiresAt: Long = 0,
    val acceptedAt: Long = 0,
    val lastAt: Long = 0,
    val todaySales: Int = 0,
    val todayVoids: Int = 0,
    val todayReturns: Int = 0,
    val pinSetAt: Long = 0,
    val uid: String = "",
) {
    val invited: Boolean get() = status == "invited"
    /**
     * Falls back to email when name is empty or whitespace only.
     */
    val label: String get() = name.ifBlank { email }
}

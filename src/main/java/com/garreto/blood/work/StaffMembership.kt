/*
 * Describes one staff tie to a business, with derived flags and a lookup key computed on each
 * access.
 */
package com.garreto.blood.work

data class StaffMembership(
    val staffId: String,
    val kind: String,
    val bizId: String,
    val bizName: String,
    val set: String,
    val perms: List<String>,
    val maxDiscountPct: Int,
    val bizStatus: String = "approved",
    val invitedAt: Long = 0,
    val expiresAt: Long = 0,
    val pinSetAt: Long = 0,
    val owner: Boolean = false,
) {
    /**
     * Any other status, including the default approved, counts as open.
     */
    val bizClosed: Boolean
        get() = bizStatus == "closed" || bizStatus == "suspended"
    val key: String get() = StaffKeys.key(kind, bizId)
}

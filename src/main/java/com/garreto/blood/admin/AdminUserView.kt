package com.garreto.blood.admin

/**
 * Suspended is nullable, so closedWithAccount is false both when unknown and when not suspended.
 */
data class AdminUserView(
    val user: AdminUserBrief,
    val suspended: Boolean?,
    val suspendReason: String = "",
    val isOwner: Boolean = false,
    // Scheduled deletion time; null when nothing is scheduled.
    val deleteAt: Long? = null,
    val deleteHeld: Boolean = false,
    val deleteFailures: Int = 0,
) {
    // The account itself is closed: suspended with reason "account" or "deletion".
    val closedWithAccount: Boolean
        get() = suspended == true && suspendReason in setOf("account", "deletion")
}

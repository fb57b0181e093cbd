package com.garreto.blood.community

/** The signed-in user's place in the community: pro badge, admin/owner flags, phone check, unread count. */
data class CommunityMe(
    val badge: BadgeState?,
    val isAdmin: Boolean,
    val isOwner: Boolean = false,
    val phoneCheck: Boolean = false,
    val phoneVerified: Boolean = true,
    val unread: Int = 0,
) {
    /** The badge once it is approved, else null. */
    val approved: BadgeState? get() = badge?.takeIf { it.status == "approved" }

    /** The approved badge's type ("doctor", "nurse", ...), else null. */
    val approvedBadge: String? get() = approved?.type
}

package com.garreto.blood.work

import com.garreto.blood.community.Badges

/** Role keys of the Work hub: their icons, their home tile order and the set an operator owns. */
object WorkRoles {
    const val CHAMBER = "chamber"

    /** Home tile order. */
    val ORDER = listOf(CHAMBER, "pharmacy", "lab", "bloodbank", "ambulance")

    /**
     * Only the chamber uses the card's own icon, defaulting to "doctor". Other roles ignore
     * cardIcon.
     */
    fun icon(role: String, cardIcon: String? = null): Int =
        if (role == CHAMBER) Badges.icon(cardIcon ?: "doctor") else businessIcon(role)

    /** Kind slug → the client role key. Unknown kinds map to themselves, lowercased. */
    fun of(kind: String): String = when (kind.lowercase()) {
        "lab", "pathology" -> "lab"
        "blood_bank", "bloodbank" -> "bloodbank"
        "doctor", "provider", "chamber", "home_care", "homecare", "assistant", "pro", "rx" -> CHAMBER
        else -> kind.lowercase()
    }

    /** The operator's managed businesses as deduped role keys in [ORDER]: from the summary, or
     *  from today's items and roles. */
    fun owned(s: WorkSummary, t: WorkToday?): List<String> {
        // Item roles are taken as they are, while the roles list goes through [of] first. A null
        // day gives an empty set.
        val fromToday = (t?.items.orEmpty().map { it.role } + t?.roles.orEmpty().map(::of)).toSet()
        // Filtering [ORDER] fixes the order and drops duplicates and unknown keys. Chamber counts
        // from professional, not owns.
        return ORDER.filter { r -> (if (r == CHAMBER) s.professional != null else s.owns(r)) || r in fromToday }
    }
}

/*
 * Builds and parses staff:kind:bizId keys. It also checks work areas against the businesses listed
 * in a WorkSummary, so owned businesses are not treated as staff memberships or kept car areas.
 */
package com.garreto.blood.work

object StaffKeys {
    private const val PREFIX = "staff:"

    fun key(kind: String, bizId: String): String = "$PREFIX$kind:$bizId"

    // Splits a key made by key() back into kind and business id.
    fun of(key: String): Pair<String, String>? {
        if (!key.startsWith(PREFIX)) return null
        val rest = key.removePrefix(PREFIX)
        val kind = rest.substringBefore(':')
        // Splits at the first colon only: staff:lab:a:b gives lab and a:b, while staff:lab gives a
        // blank id and so null.
        val id = rest.substringAfter(':', "")
        return if (kind.isBlank() || id.isBlank()) null else kind to id
    }

    // A business the user owns is not a staff membership.
    fun shopMembership(s: WorkSummary, kind: String, area: String?): StaffMembership? {
        val id = area ?: return null
        when (kind) {
            "pharmacy" -> if (s.pharmacies.any { it.id == id }) return null
            "lab" -> if (s.labs.any { it.id == id }) return null
            "ambulance" -> if (s.ambulances.any { it.id == id }) return null
        }
        return s.staffOf.firstOrNull { it.kind == kind && it.bizId == id }
    }

    fun carKept(s: WorkSummary, area: String?): String? = when {
        area.isNullOrBlank() -> null
        s.ambulances.any { it.id == area } -> null
        else -> area
    }
}

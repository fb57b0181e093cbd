package com.garreto.blood.doctor

import com.garreto.blood.listings.ListingExtras

/**
 * Public doctor-listing model.
 */
data class Provider(
    val uid: String,
    val type: String,
    val name: String,
    val specialties: List<String>,
    val degrees: String,
    val gender: String,
    val listed: Boolean,
    val appointments: Boolean,
    val chambers: List<Chamber>,
    val homeVisit: HomeVisitSettings?,
    val rating: Double,
    val ratingCount: Int,
    val photo: String = "",
    val matched: List<Int>? = null,
    val system: String = "",
    val typeLabel: String = "",
    val typeLabelEn: String = "",
    val extras: ListingExtras = ListingExtras(),
    // Hospital ids (or names, when a chamber has no id) whose booking is stopped.
    val bookingStopped: List<String> = emptyList(),
    val editToken: String = ""
) {
    /** True when there's something to book: the listing takes appointments AND at least one chamber
     *  accepts them. */
    val canBook: Boolean
        get() = appointments && chambers.any { it.appointments }

    /** Whether booking is stopped at this chamber. An online chamber is never stopped. The chamber is
     *  identified by its hospital id, falling back to the hospital name when the id is missing or blank. */
    fun stoppedAt(c: Chamber): Boolean {
        // Checked first, so an online chamber's hospital fields are never looked up.
        if (c.online) {
            return false
        }
        // Ids and names share one list, so a blank id falls back to the name, the same key the
        // stopped list uses for chambers without an id.
        val key = c.hospitalId?.takeIf { it.isNotBlank() } ?: c.hospitalName
        // Exact, case-sensitive match; an empty list means no chamber is stopped.
        return key in bookingStopped
    }
}

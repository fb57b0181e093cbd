package com.garreto.blood.listings

import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import java.util.Locale

/**
 * Row text, sorting and soft word-matching for the directory listings.
 */
object Listing {

    // ---------------------------------------------------------------------
    // Sort (pure)
    // ---------------------------------------------------------------------

    /** The centralised default sort. NEAR whenever there is a GPS fix;
     * otherwise DOCTOR/PHARMACY → Rating (when [hasGeo]), everything
     * else → Open-now. */
    fun defaultSort(t: ListingType, hasFix: Boolean, hasGeo: Boolean = true): ListingSort =
        when {
            // A GPS fix wins over the listing type.
            hasFix -> ListingSort.NEAR
            hasGeo && (t == ListingType.DOCTOR || t == ListingType.PHARMACY) -> ListingSort.RATING
            else -> ListingSort.OPEN
        }

    /** Sorts by the chosen order; a null sort leaves the list as it is. */
    fun <T> sorted(
        items: List<T>,
        sort: ListingSort?,
        km: (T) -> Double?,
        rating: (T) -> Pair<Double, Int>?,
        open: (T) -> Boolean?,
    ): List<T> = when (sort) {
        null -> items
        ListingSort.NEAR -> items.sortedWith(
            compareBy<T> { km(it) == null }                        // known distance first
                .thenBy { km(it) ?: 0.0 }                          // nearest first
        )
        ListingSort.RATING -> items.sortedWith(
            compareBy<T> { rating(it)?.takeIf { r -> r.second > 0 } == null } // rated first
                .thenByDescending { rating(it)?.first ?: 0.0 }     // rating desc
                .thenByDescending { rating(it)?.second ?: 0 }      // count desc
        )
        ListingSort.OPEN -> {
            // Open now first, then unknown (null), then closed.
            fun rank(t: T): Int = when (open(t)) {
                true -> 0; null -> 1; false -> 2
            }
            // sortedWith is stable, so items of equal rank keep their incoming order.
            items.sortedWith(compareBy { rank(it) })
        }
    }

    /** The sort choices offered for a type; Rating only when [hasGeo]. */
    fun sortsFor(t: ListingType, hasGeo: Boolean = t != ListingType.BLOODBANK && t != ListingType.LAB): List<ListingSort> =
        if (hasGeo) listOf(ListingSort.NEAR, ListingSort.RATING, ListingSort.OPEN)
        else listOf(ListingSort.NEAR, ListingSort.OPEN)

    // ---------------------------------------------------------------------
    // Filter / search — one soft word-match
    // ---------------------------------------------------------------------

    /** Bangla → Latin digit normalisation, lowercased, whitespace collapsed. */
    private fun norm(s: String): String = buildString {
        for (ch in s.trim().lowercase()) {
            when (ch) {
                in '০'..'৯' -> append(('0' + (ch - '০')))
                else -> append(ch)
            }
        }
    }.replace(Regex("\\s+"), " ")

    /** True when the query word(s) appear (soft) in any of the fields.
     * An empty query matches everything. */
    fun matches(q: String, vararg fields: String?): Boolean {
        val query = norm(q)
        // The check is on the normalised query, so a whitespace-only query also matches
        // everything.
        if (query.isEmpty()) return true
        // The whole normalised query must appear as one substring; null fields never match.
        return fields.any { it != null && norm(it).contains(query) }
    }

    // ---------------------------------------------------------------------
    // Distance / profile point (pure)
    // ---------------------------------------------------------------------

    /** The user's saved point — only when it is GPS-backed, no upazila is
     * selected, and the selected district is the profile's place. */
    fun profilePoint(
        p: Profile,
        selectedDistrict: String?,
        selectedUpazila: Int?,
    ): Pair<Double, Double>? {
        val lat = p.lat ?: return null
        val lng = p.lng ?: return null
        // Only GPS-sourced coordinates are used; any other source gives no point even with lat and
        // lng set.
        if (p.locationSource != "gps") return null
        if (selectedUpazila != null) return null
        if (!Districts.same(selectedDistrict, p.placeName)) return null
        return Pair(lat, lng)
    }

    fun km(distanceKm: Double?, live: Boolean = false): String? {
        val d = distanceKm ?: return null
        if (d.isNaN()) return null
        if (!live) return Rules.formatKm(d)
        // Rounds to whole km with a floor of 1, so 0.3 shows as "about 1 km" and 2.6 as "about 3
        // km".
        val whole = Math.round(d).coerceAtLeast(1L)
        val shown = "about $whole km"
        return tr(shown, "\u09aa\u09cd\u09b0\u09be\u09af\u09bc " + num(whole) + " \u0995\u09bf\u09ae\u09bf")
    }

    // ---------------------------------------------------------------------
    // Shared row parts (fee, rating, badges, keyLine)
    // ---------------------------------------------------------------------

    /** Fee text from a free-form value: the first number, grouped, with the
     * taka sign; otherwise the raw text. Blank → nothing. */
    fun fee(raw: String, free: Boolean = false): String? {
        if (free) return tr("No fee", "\u09ab\u09bf \u09a8\u09c7\u0987")
        if (raw.isBlank()) return null
        // Bangla digits become Latin first so the digit patterns below can find them.
        val latin = raw.map { if (it in '০'..'৯') '0' + (it - '০') else it }.joinToString("")
        // Drops a comma only when exactly three digits follow it, so "1,500 taka" yields 1500
        // rather than 1; the regex runs on the Latin text because \d there matches ASCII digits
        // only.
        val plain = latin.replace(Regex("(\\d),(?=\\d{3})"), "\$1")
        val amount = Regex("\\d+").find(plain)?.value?.toLongOrNull()
        if (amount != null) {
            return tr("Fee ", "\u09ab\u09bf ") + "\u09f3" + num(String.format(Locale.US, "%,d", amount))
        }
        // With no number found, the raw text is shown, not the digit-converted copy.
        return tr("Fee ", "\u09ab\u09bf ") + num(raw)
    }

    fun feeAmount(amount: Long?): String? {
        if (amount == null) return null
        // Zero or negative amounts read as no fee.
        if (amount <= 0L) return tr("No fee", "\u09ab\u09bf \u09a8\u09c7\u0987")
        return tr("Fee ", "\u09ab\u09bf ") + "\u09f3" + num(String.format(Locale.US, "%,d", amount))
    }

    /** Requires a positive count AND a real numeric rating. */
    fun rating(rate: Double?, count: Int): String? {
        if (rate == null || count <= 0) return null
        // One decimal place, so 4.67 shows as 4.7.
        return "\u2605" + num(String.format(Locale.US, "%.1f", rate)) + " (" + num(count) + ")"
    }

    /** Small CTA availability badge from the next slot. */
    fun slotBadge(slot: NextSlot?): String? {
        if (slot == null || slot.label.isBlank()) return null
        // A "today" label gives the today badge only when the slot is available; otherwise the
        // label is shown through slotNext.
        return if ((slot.label.trim() == "\u0986\u099c" || slot.label.trim().equals("today", ignoreCase = true)) &&
            slot.available
        ) ListingText.slotToday()
        else ListingText.slotNext(slot.label)
    }

    /** Joins the non-blank parts with a middle dot; spaces inside a part
     * become non-breaking. */
    fun keyLine(vararg parts: String?): String =
        parts.mapNotNull { part ->
            part?.trim()?.takeIf { it.isNotEmpty() }?.replace(' ', '\u00a0')
        }.joinToString(" \u00b7 ")

    // ---------------------------------------------------------------------
    // Stock
    // ---------------------------------------------------------------------

    fun stockAgo(at: Long, now: Long = System.currentTimeMillis()): String {
        // A future timestamp clamps to zero and reads "just now"; division floors, so 90 minutes
        // shows as 1h.
        val mins = (now - at).coerceAtLeast(0L) / 60000
        if (mins < 1L) return tr("just now", "\u098f\u0987\u09ae\u09be\u09a4\u09cd\u09b0")
        if (mins < 60L) {
            return tr(num(mins) + "m ago", num(mins) + " \u09ae\u09bf\u09a8\u09bf\u099f \u0986\u0997\u09c7")
        }
        if (mins < 1440L) {
            val hours = mins / 60
            return tr(num(hours) + "h ago", num(hours) + " \u0998\u09a3\u09cd\u099f\u09be \u0986\u0997\u09c7")
        }
        // 1440 minutes per day, so 3000 minutes shows as 2d.
        val days = mins / 1440
        return tr(num(days) + "d ago", num(days) + " \u09a6\u09bf\u09a8 \u0986\u0997\u09c7")
    }

    /** The stock groups whose draft value differs from the saved one,
     * mapped to the draft value. */
    fun stockDelta(draft: Map<String, String?>, saved: Map<String, String?>): Map<String, String?> =
        ListingExtras.GROUPS
            .filter { draft[it] != saved[it] }
            .associateWith { draft[it] }

    fun stockNote(at: Long, stale: Boolean, now: Long = System.currentTimeMillis()): String? {
        // A zero or negative timestamp means no stock time is known, so no note.
        if (at <= 0L) return null
        if (stale) return ListingText.stale() + " \u00b7 " + ListingText.updated(stockAgo(at, now))
        return ListingText.updated(stockAgo(at, now))
    }
}

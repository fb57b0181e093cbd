package com.garreto.blood.ambulance

import com.garreto.blood.core.tr

/** The fare sheet as it is edited: text fields for the local fare and extras, plus
    [RowDraft]s for the per-destination rows. */
data class ChartDraft(
    val local: String,
    val rows: List<RowDraft>,
    val oxygen: String,
    val icu: String,
    val night: String,
) {
    /** Validate and build the chart. On a bad entry it returns the reason to show and no chart;
        on success, the chart (or null if nothing was filled in).

        [localSet] false ignores the local fare box and leaves the local fare empty. */
    fun build(localSet: Boolean = true): Pair<FareChart?, String?> {
        // Shared by the local fare check and every row check, so their messages match.
        val louB = tr(
            "Fares must be between \u09f3100 and \u09f31,00,000",
            "\u09ad\u09be\u09a1\u09bc\u09be \u09f3\u09e7\u09e6\u09e6 \u09a5\u09c7\u0995\u09c7 \u09f3\u09e7,\u09e6\u09e6,\u09e6\u09e6\u09e6-\u098f\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7 \u09b2\u09bf\u0996\u09c1\u09a8"
        )
        val wholeB = tr(
            "Write fares in whole taka",
            "\u09ad\u09be\u09a1\u09bc\u09be \u09aa\u09c1\u09b0\u09cb \u099f\u09be\u0995\u09be\u09af\u09bc \u09b2\u09bf\u0996\u09c1\u09a8"
        )
        // -1 from parseTaka marks an entry that is not a whole amount
        val local = if (localSet) parseTaka(this.local) else null
        // The -1 check comes before the range check, or a non-whole entry would be reported as out
        // of range.
        if (local == -1) return null to wholeB
        // Both ends are allowed: 100 and 100,000 pass, 99 is refused. A null local fare skips the
        // check.
        if (local != null && local !in 100..100_000) return null to louB
        val parsedRows = mutableListOf<FareRow>()
        for (r in rows) {
            if (r.dest == null && r.amount.isBlank()) continue   // an empty row is just skipped
            if (r.dest == null) {
                return null to tr(
                    "Choose each destination",
                    "\u09aa\u09cd\u09b0\u09a4\u09bf\u099f\u09be \u0997\u09a8\u09cd\u09a4\u09ac\u09cd\u09af \u09ac\u09c7\u099b\u09c7 \u09a8\u09bf\u09a8"
                )
            }
            // A row with a destination but no fare is refused rather than skipped.
            val n = parseTaka(r.amount) ?: return null to tr(
                "Write the fare for each destination",
                "\u09aa\u09cd\u09b0\u09a4\u09bf\u099f\u09be \u0997\u09a8\u09cd\u09a4\u09ac\u09cd\u09af\u09c7\u09b0 \u09ad\u09be\u09a1\u09bc\u09be \u09b2\u09bf\u0996\u09c1\u09a8"
            )
            if (n == -1) return null to wholeB
            if (n !in 100..100_000) return null to louB
            parsedRows += FareRow(r.dest, n)
        }
        // Kept in oxygen, icu, night order, which the indexes used to build the chart rely on.
        val extras = listOf(oxygen, icu, night).map { parseTaka(it) }
        if (extras.any { it == -1 }) {
            return null to tr(
                "Write extras in whole taka",
                "\u09ac\u09be\u09a1\u09bc\u09a4\u09bf \u09ad\u09be\u09a1\u09bc\u09be \u09aa\u09c1\u09b0\u09cb \u099f\u09be\u0995\u09be\u09af\u09bc \u09b2\u09bf\u0996\u09c1\u09a8"
            )
        }
        // Each extra is optional, and a given one must be 50 to 50,000 inclusive. Every -1 entry
        // was already refused above.
        if (extras.any { it != null && it !in 50..50_000 }) {
            return null to tr(
                "Extras must be between \u09f350 and \u09f350,000",
                "\u09ac\u09be\u09a1\u09bc\u09a4\u09bf \u09ad\u09be\u09a1\u09bc\u09be \u09f3\u09eb\u09e6 \u09a5\u09c7\u0995\u09c7 \u09f3\u09eb\u09e6,\u09e6\u09e6\u09e6-\u098f\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7 \u09b2\u09bf\u0996\u09c1\u09a8"
            )
        }
        if (local == null && parsedRows.isEmpty()) {
            // Nothing filled in means no chart; extras without any fare are refused.
            return if (extras.any { it != null }) null to tr(
                "Write at least one fare (local or a destination)",
                "\u0985\u09a8\u09cd\u09a4\u09a4 \u098f\u0995\u099f\u09be \u09ad\u09be\u09a1\u09bc\u09be \u09b2\u09bf\u0996\u09c1\u09a8 (\u09a8\u09bf\u099c\u09c7\u09b0 \u0989\u09aa\u099c\u09c7\u09b2\u09be \u09ac\u09be \u0995\u09cb\u09a8\u09cb \u0997\u09a8\u09cd\u09a4\u09ac\u09cd\u09af)"
            ) else null to null
        }
        // The chart may lack a local fare or have no rows, but never both.
        return FareChart(local, parsedRows, extras[0], extras[1], extras[2]) to null
    }

    companion object {
        /** Open the sheet pre-filled from a saved chart (or blank when there is none). */
        fun of(c: FareChart?) = ChartDraft(
            local = c?.local?.toString() ?: "",
            rows = c?.rows?.map { RowDraft(it.dest, it.amount.toString()) } ?: emptyList(),
            oxygen = c?.oxygen?.toString() ?: "",
            icu = c?.icu?.toString() ?: "",
            night = c?.night?.toString() ?: "",
        )
    }
}

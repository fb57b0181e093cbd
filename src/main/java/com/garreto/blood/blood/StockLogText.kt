package com.garreto.blood.blood

import com.garreto.blood.core.tr
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.listings.ListingText

/**
 * Plain text for the stock update log.
 */
object StockLogText {

    /** The log's title. */
    fun title(): String = tr("My stock updates", "\u0986\u09ae\u09be\u09b0 \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09b8\u09cd\u099f\u0995")

    /** Lists each changed group with its stock text, in ListingExtras.GROUPS order. */
    fun changes(c: Map<String, String>): String =
        ListingExtras.GROUPS
            .filter { c.containsKey(it) }
            .joinToString(" · ") { group ->
                "$group ${ListingText.stock(c.getValue(group))}"
            }

    /** Fallback name for a save made by staff. */
    fun staff(): String = tr("Staff", "\u0995\u09b0\u09cd\u09ae\u09c0")

    /** Label for showing more entries. */
    fun more(): String = tr("More", "\u0986\u09b0\u0993")

    /** Shown for saves not made by staff. */
    fun you(): String = tr("You", "\u0986\u09aa\u09a8\u09bf")

    /** Shown for a full refresh or a save with no recorded changes. */
    fun refresh(): String = tr("All right — updated now", "\u09b8\u09ac \u09a0\u09bf\u0995 \u0986\u099b\u09c7 \u2014 \u098f\u0996\u09a8 \u09b9\u09be\u09b2\u09a8\u09be\u0997\u09be\u09a6")

    /** Shown when the log is empty. */
    fun none(): String = tr("No stock updates yet", "\u098f\u0996\u09a8\u09cb \u09b8\u09cd\u099f\u0995\u09c7\u09b0 \u0996\u09ac\u09b0 \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09b9\u09af\u09bc\u09a8\u09bf")

    /** What one save entry did. */
    fun what(s: StockSave): String {
        // The refresh flag wins even if changes are recorded. An empty map reads the same way, and
        // parse gives one when changes is missing or has no known non-blank group.
        if (s.refresh || s.changes.isEmpty()) return refresh()
        // Groups are joined with " · " in ListingExtras.GROUPS order. Keys outside GROUPS never
        // appear.
        return changes(s.changes)
    }

    /** Who one save entry is credited to. */
    fun who(s: StockSave): String =
        if (s.by == "staff") s.byName.ifBlank { staff() } else you()
}

package com.garreto.blood.labstock

/**
 * One row of the "running short" list: either a whole stock item or a single expiring lot.
 */
sealed interface ShortRow {
    val itemId: String   // which item the row concerns
    val key: String      // "i:<itemId>" / "l:<lotId>"

    data class Item(val g: StockGood) : ShortRow {
        override val itemId: String get() = g.id
        /**
         * The "i:"/"l:" prefixes stop an item and a lot with equal id strings from sharing a key.
         */
        override val key: String get() = "i:${g.id}"
    }

    data class Lot(val l: ExpiringLot) : ShortRow {
        override val itemId: String get() = l.itemId
        override val key: String get() = "l:${l.lotId}"
    }
}

package com.garreto.blood.shop.stock

/**
 * One lot of one item, with its expiry month and what is left of it.
 */
data class ExpiryLot(
    val lotId: String,
    val itemId: String,
    val name: String,
    val unit: String,
    /** Units in one strip; null when not set. */
    val perStrip: Int?,
    /** Units in one box; null when not set. */
    val perBox: Int?,
    val expiry: String,
    val batch: String,
    val qty: Double,
    val expired: Boolean,
    val expDays: Long,
    val value: Double?,
) {
    /** The lot's quantity in words, by unit, strip and box. */
    val words: String
        get() = stockWords(qty, unit, perStrip, perBox)
}

package com.garreto.blood.pharmacy

import com.garreto.blood.shop.stock.stockWords

/**
 * One line of a prescription sale. [itemId] and [unitPrice] may be null, and [stockQty] is null
 * when the on-hand count is unknown. [unit], [perStrip] and [perBox] describe the packing used to
 * put quantities into words; [expired]/[expiredQty] carry expiry information for the stock.
 */
data class RxSaleLine(
    val i: Int,
    val name: String,
    val qty: Double,
    val itemId: String?,
    val unitPrice: Double?,
    val unitDisc: Double,
    val stockQty: Double? = null,
    val mode: String = "",
    val unit: String = "",
    val perStrip: Int? = null,
    val perBox: Int? = null,
    val expired: Boolean = false,
    val expiredQty: Double = 0.0,
) {
    /** Net per unit; null when this line is unpriced. Negative means the discount beat the list. */
    val unitNet: Double?
        get() = unitPrice?.minus(unitDisc)

    /** A stock quantity in the item's own packing words. */
    fun words(qty: Double): String = stockWords(qty, unit, perStrip, perBox)
}

package com.garreto.blood.shop.offline

import com.garreto.blood.shop.stock.perOf
import com.garreto.blood.shop.stock.stockWords

/**
 * One line of a sale being built. `itemId` is null for a line that is not tied to a stock item.
 */
internal data class SaleDraft(
    val itemId: String?,
    val name: String,
    val qty: Double,
    val price: String,
    val stock: Double?,
    val unit: String = "",
    val mode: String = "stock",
    val expiry: String = "",
    val counted: Boolean = true,
    val perStrip: Int? = null,
    val perBox: Int? = null,
    val pack: String = "",
    val base: Double = 0.0,
    val lots: List<OffLot>? = null,
    val expiredOk: Boolean = false
) {
    /** Units per pack for this line, falling back to 1 when it cannot be derived. */
    val per: Int get() = perOf(pack, unit, perStrip, perBox) ?: 1
    /** Describes the quantity [d] in this line's unit. */
    fun words(d: Double) = stockWords(d, unit, perStrip, perBox)

}

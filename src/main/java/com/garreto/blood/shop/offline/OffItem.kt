package com.garreto.blood.shop.offline

import com.garreto.blood.shop.stock.perOf
import com.garreto.blood.shop.stock.stockWords

/**
 * A catalogue row as the offline shop keeps it. [perStrip]/[perBox] are the pack sizes; how many
 * per pack is [per].
 */
data class OffItem(val id: String, val name: String, val price: Double, val stock: Double,
                   val unit: String = "", val expiry: String = "", val cost: Double? = null,
                   val review: Boolean = false, val counted: Boolean = true,
                   val code: String? = null,
                   val perStrip: Int? = null, val perBox: Int? = null,
                   val lots: List<OffLot>? = null) {
    /** Units per pack for [pack] — see [perOf]. */
    fun per(pack: String): Int? = perOf(pack, unit, perStrip, perBox)
    /** [d] as pack+loose words — see [stockWords]. Defaults to the live [stock]. */
    fun words(d: Double = stock): String = stockWords(d, unit, perStrip, perBox)
}

package com.garreto.blood.shop.stock

/** One mutable row in the Buy Stock draft. [per] is derived from the
 *  selected pack. [baseCost] is the per-smallest cost, kept because
 *  `cost` is re-stated per the chosen pack while receiving stays in the smallest unit. */
data class BuyLine(
    val key: String,
    val itemId: String?,            // null = a custom, name-only line
    val name: String,
    val unit: String,
    val qty: String = "",
    val cost: String = "",          // price per selected pack (re-derived on pack switch)
    val expiry: String? = null,
    val perStrip: Int? = null,
    val perBox: Int? = null,
    val pack: String = "",          // base | strip | box
    val baseCost: Double? = null,
    val batch: String = "",         // supplier batch no.
) {
    /** Smallest units per pack — the cost/expiry normalisation factor. */
    val per: Int get() = perOf(pack, unit, perStrip, perBox) ?: 1
}

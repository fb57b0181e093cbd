/*
 * Describes one sale line, keyed by saleId and idx, with every other field optional.
 */
package com.garreto.blood.shop.stock

data class StockConvertLine(
    val saleId: String, val idx: Int,
    val itemId: String? = null, val name: String? = null,
    val unitCost: Double? = null, val price: Double? = null,
    val unit: String? = null, val shelf: Boolean = false
)

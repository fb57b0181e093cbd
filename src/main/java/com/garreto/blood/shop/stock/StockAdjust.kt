package com.garreto.blood.shop.stock

/** One manual stock adjustment entry. */
data class StockAdjust(
    val itemId: String,
    val kind: String,
    val qty: Double,
    val pack: String = "",
    val reason: String = "",
    val note: String = "",
    val seen: Double? = null,
    val lotId: String? = null,
)

package com.garreto.blood.shop.stock

/** One purchase line: item + qty, optional unit cost, batch expiry and line total. */
data class ShopPurchaseLine(
    val itemId: String,
    val name: String,
    val qty: Double,
    val unitCost: Double?,
    val expiry: String?,
    val total: Double?,
    /** Pack the line was booked in; defaults describe a loose item. */
    val pack: String = "",
    val per: Int = 1,
    val returnable: Double? = null,
)

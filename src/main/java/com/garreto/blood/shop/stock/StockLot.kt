package com.garreto.blood.shop.stock

// One lot of a stock item.
data class StockLot(
    val id: String,
    val expiry: String?,
    val batch: String,
    val qty: Double,
    val expired: Boolean,
    val expDays: Long?
)

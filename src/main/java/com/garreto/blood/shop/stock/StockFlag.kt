package com.garreto.blood.shop.stock

/**
 * A short-stock record: the quantity wanted for an item, what it had, and
 * the shortfall, with the device and time it was recorded.
 */
data class StockFlag(
    val id: String,
    val itemId: String,
    val name: String,
    val wanted: Double,
    val had: Double,
    val short: Double,
    val deviceId: String,
    val at: Long,
)

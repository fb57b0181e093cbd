package com.garreto.blood.shop.offline

/**
 * A stock shortfall for [itemId] on [line], with the quantity still [available].
 */
class OffStockError(
    code: String,
    message: String,
    val line: Int,
    val itemId: String,
    val available: Double,
) : OffError(code, message)

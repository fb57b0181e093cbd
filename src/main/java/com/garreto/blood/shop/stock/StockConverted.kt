/*
 * Ties saleId and idx to a required item; money figures may be null.
 */
package com.garreto.blood.shop.stock

data class StockConverted(
    val saleId: String,
    val idx: Int,
    val itemId: String,
    val name: String,
    val unitCost: Double?,
    val cost: Double?,
    val profit: Double?
)

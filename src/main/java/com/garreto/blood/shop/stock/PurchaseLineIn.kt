/*
 * Input for one purchase line, where itemId, unitCost and expiry are nullable.
 */
package com.garreto.blood.shop.stock

data class PurchaseLineIn(
    val itemId: String?,
    val name: String,
    val qty: Double,
    val unitCost: Double?,
    val expiry: String?,
    val pack: String = "",
    val batch: String = "",
)

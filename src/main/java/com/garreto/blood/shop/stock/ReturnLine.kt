/*
 * One returned item line, held in PurchaseReturn.lines; cost may be null.
 */
package com.garreto.blood.shop.stock

data class ReturnLine(
    val lineIdx: Int,
    val itemId: String,
    val name: String,
    val qty: Double,
    val pack: String,
    val per: Int,
    val base: Double,
    val cost: Double?
)

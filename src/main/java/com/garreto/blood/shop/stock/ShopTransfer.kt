/*
 * Holds one immutable record of an item quantity moved in a transfer with another named party.
 */
package com.garreto.blood.shop.stock

data class ShopTransfer(
    val id: String,
    val dir: String,
    val otherName: String,
    val itemId: String,
    val name: String,
    val qty: Double,
    val at: Long,
)

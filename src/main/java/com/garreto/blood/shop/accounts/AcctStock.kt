/*
 * Immutable stock summary pairing integer counts with totals valued at cost and at price.
 */
package com.garreto.blood.shop.accounts

data class AcctStock(
    val items: Int, val counted: Int,
    val atCost: Double, val atPrice: Double, val noCost: Int, val noPrice: Int,
)

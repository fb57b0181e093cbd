/*
 * Immutable per-item totals of quantity, net and profit, with loss tracked both as value and as
 * quantity.
 */
package com.garreto.blood.shop.accounts

data class AcctRank(
    val id: String, val name: String,
    val qty: Double, val net: Double,
    val profit: Double, val loss: Double, val lossQty: Double,
)

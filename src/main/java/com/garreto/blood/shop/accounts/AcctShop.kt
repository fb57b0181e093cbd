/*
 * Immutable per-shop totals of net and profit, plus an integer count of sales.
 */
package com.garreto.blood.shop.accounts

data class AcctShop(val id: String, val name: String, val net: Double, val profit: Double, val sales: Int)

/*
 * Immutable value holding one day's net, profit and integer sales count, with the day kept as a
 * string.
 */
package com.garreto.blood.shop.accounts

data class AcctDay(val day: String, val net: Double, val profit: Double, val sales: Int)

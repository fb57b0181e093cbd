package com.garreto.blood.shop.offline

/** One bill line: a name, price, quantity, line discount and an optional product [code] (empty when not set). */
data class OffBillLine(val name: String, val price: Double, val qty: Double = 1.0, val disc: Double = 0.0, val code: String = "")

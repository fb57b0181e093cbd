/*
 * Holds a type string and its Double value v, both required.
 */
package com.garreto.blood.shop.stock

data class StockDisc(val type: String, val v: Double)

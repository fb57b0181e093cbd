/*
 * Holds a sale's gross, discount and net amounts as plain doubles.
 */
package com.garreto.blood.shop.sale

data class PosBill(val gross: Double, val discount: Double, val net: Double)

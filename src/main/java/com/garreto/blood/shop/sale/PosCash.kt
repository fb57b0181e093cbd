/*
 * Records a cash payment's paid, change and due amounts, with optional send.
 */
package com.garreto.blood.shop.sale

data class PosCash(val paid: Double, val change: Double, val due: Double, val send: Double? = null)

/*
 * Holds one line's name, detail and amount, all as strings.
 */
package com.garreto.blood.shop.print

data class TLine(val name: String, val detail: String, val amount: String)

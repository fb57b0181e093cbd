package com.garreto.blood.shop.print

/**
 * The amount is held as display text, not as a number.
 */
internal data class TLine(val name: String, val detail: String, val amount: String)

package com.garreto.blood.lab

/**
 * A test price. `code` is null for an entry without a catalogue code.
 */
data class PriceItem(val code: String?, val name: String, val price: Int, val tat: String)

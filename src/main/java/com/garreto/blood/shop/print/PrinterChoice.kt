package com.garreto.blood.shop.print

/**
 * The chosen printer and its print settings.
 */
data class PrinterChoice(
    val address: String = "",
    val name: String = "",
    val paper: String = "58",
    val autoPrint: Boolean = false,
    val legacy: Boolean = false,
    val logo: Boolean = false,
) { val hasPrinter: Boolean get() = address.isNotBlank() }

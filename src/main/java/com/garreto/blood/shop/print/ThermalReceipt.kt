package com.garreto.blood.shop.print

/**
 * Content of a receipt to be laid out for a thermal printer.
 */
data class ThermalReceipt(
    val bizName: String,
    val bizAddress: String,
    val bizPhone: String,
    val title: String,
    val meta: List<TRow>,
    val notes: List<String>,
    val lines: List<TLine>,
    val totals: List<TRow>,
    val payments: List<TRow>,
    val void: Boolean,
    val voidText: String,
    val voidLabel: String,
    val demo: Boolean,
    val demoLabel: String,
    val qrText: String,
    val verifyText: String,
    val thanks: String,
    val footer: String,
    val rulerNote: String = ""
)

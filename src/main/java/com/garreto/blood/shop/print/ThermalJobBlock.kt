package com.garreto.blood.shop.print

import android.content.Context
import com.garreto.blood.invoice.Invoice

/** Builds the thermal print job; for A4 the printer's own paper setting is kept. */
internal class ThermalJobBlock(
    private val context: Context,
    private val inv: Invoice,
    private val bn: Boolean,
    private val c: PrinterChoice,
    private val paper: String,
) {
    suspend operator fun invoke() = ThermalPrint.job(
        context,
        ThermalText.model(inv, bn),
        c.copy(
            paper = if (paper == "a4") c.paper else paper,
        ),
    )
}

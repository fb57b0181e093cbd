/*
 * Hands ThermalPrint.job a test model, picked by isBangla(), together with the printer choice.
 */
package com.garreto.blood.shop.print

import android.content.Context
import com.garreto.blood.core.isBangla

suspend fun printerParts(context: Context, choice: PrinterChoice) =
    ThermalPrint.job(context, ThermalText.testModel(isBangla()), choice)

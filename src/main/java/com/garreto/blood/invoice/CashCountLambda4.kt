/*
 * Sends one value to one of four two-argument handlers chosen by classId. The first and second
 * fields are cast to states or callbacks to match the chosen branch.
 */
package com.garreto.blood.invoice

import androidx.compose.runtime.MutableState
import com.google.mlkit.vision.barcode.common.Barcode

internal class CashCountLambda4(private val classId: Int, private val first: Any?, private val second: Any?) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (classId) {
            0 -> onCashCountFieldChange(first as MutableState<*>, second as MutableState<*>, value as String)
            // Indexes 1 and 2 both take the same state pair and an Invoice. Any index from 3 up
            // goes to barcode handling.
            1 -> onReceiptSelected(first as MutableState<*>, second as MutableState<*>, value as Invoice)
            2 -> onReceiptAction(first as MutableState<*>, second as MutableState<*>, value as Invoice)
            else -> ReceiptScan.onBarcodeScanned(first as Function1<*, *>, second as Function1<*, Unit>, value as Barcode)
        }
    }
}

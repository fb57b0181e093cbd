/*
 * Maps kind to one of eight actions that each take two values. It passes firstCapture and
 * secondCapture cast to the types that action needs, for example a BtGate with a MutableIntState
 * for kind 2, or a launcher with a BtGate for kind 5. Any kind above 6 or below 0 runs
 * PrinterSetupKt.close.
 */
package com.garreto.blood.shop.print

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** No-argument callback; [kind] selects which captured lambda body runs. */
class PrinterSetupKtExternalSyntheticLambda22(
    val kind: Int,
    val firstCapture: Any?,
    val secondCapture: Any?,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            // Kind 0 stores the callback first and the String second, but passes them to
            // submitText in reverse order.
            0 -> PrinterSetupKt.submitText(secondCapture as String, firstCapture as Function1<*, *>)
            1 -> PrinterSetupKtPrinterSetupBody11.selectDevice(firstCapture as Function1<*, *>, secondCapture as BtDevice)
            2 -> PrinterSetupKtPrinterSetupDialog2.requestScan(firstCapture as BtGate, secondCapture as MutableIntState)
            3 -> PrinterSetupKtPrinterSetupDialog2.saveSelection(firstCapture as Context, secondCapture as MutableState<*>)
            4 -> PrinterSetupKtReceiptPrintPanel5.closePanel(firstCapture as MutableState<*>, secondCapture as MutableState<*>)
            5 -> PrinterSetupKtRememberBtGate2.launch(firstCapture as ManagedActivityResultLauncher<*, *>, secondCapture as BtGate)
            6 -> PrinterSetupKtRememberBtGate5.openSettings(firstCapture as BtGate, secondCapture as Context)
            else -> PrinterSetupKt.close(firstCapture as Function0<*>, secondCapture as MutableState<*>)
        }
    }
}

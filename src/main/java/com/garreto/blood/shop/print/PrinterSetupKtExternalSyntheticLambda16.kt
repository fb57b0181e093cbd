/*
 * Calls PrinterSetupKt.showDialog on the state for kind 0, hideDialog for kind 1, and toggleState
 * for any other kind.
 */
package com.garreto.blood.shop.print

import androidx.compose.runtime.MutableState

/** No-argument callback; [kind] selects which captured lambda body runs. */
class PrinterSetupKtExternalSyntheticLambda16(
    val kind: Int,
    val state: MutableState<*>,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> PrinterSetupKt.showDialog(state)
            1 -> PrinterSetupKt.hideDialog(state)
            else -> PrinterSetupKt.toggleState(state)
        }
    }
}

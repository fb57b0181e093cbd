/*
 * Routes one argument to one of two handlers. Kind 0 treats it as a DisposableEffectScope and
 * calls PrinterSetupKt.observeLifecycle, with host cast to LifecycleOwner and state to
 * MutableIntState. Any other kind treats it as a PrinterChoice and calls selectChoice, with host
 * cast to Context.
 */
package com.garreto.blood.shop.print

import android.content.Context
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner

/** One-argument callback; [kind] selects which captured lambda body runs. */
class PrinterSetupKtExternalSyntheticLambda0(
    val host: Any?,
    val state: MutableState<*>,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                val scope: DisposableEffectScope = arg as DisposableEffectScope
                PrinterSetupKt.observeLifecycle(host as LifecycleOwner, state as MutableIntState, scope)
            }
            else -> {
                val choice: PrinterChoice = arg as PrinterChoice
                PrinterSetupKtPrinterSetupDialog2.selectChoice(host as Context, state, choice)
            }
        }
    }
}

/*
 * Packs the captured values for one of two no-argument callbacks into a single object. Kind 0
 * forwards a coroutine scope, callbacks, a state holder and a context to
 * PrinterSetupKtDocShareSheet2.shareFiles. Kind 1 forwards a BtGate, the scope, four MutableState
 * holders and a context to PrinterSetupKtPrinterSetupDialog2.dismiss. Each constructor fixes kind
 * and fills the shared untyped fields, and invoke casts them back, so what a field holds depends
 * on which constructor ran.
 */
package com.garreto.blood.shop.print

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** No-argument callback; [kind] selects which captured lambda body runs. */
class PrinterSetupKtDocShareSheet2ExternalSyntheticLambda0 : () -> Any? {
    /**
     * Only the constructors set this: 0 by the one that takes callbacks and 1 by the one that
     * takes a BtGate. Invoke sends any value other than 0 to dismiss.
     */
    val kind: Int
    val firstCapture: Any?
    val scope: CoroutineScope
    val state: MutableState<*>
    /**
     * Holds a MutableState under kind 1 and a two-argument callback under kind 0. If it holds the
     * other type, the cast in invoke throws ClassCastException.
     */
    val secondCapture: Any?
    val fourthCapture: Any?
    val context: Context
    val fifthCapture: Any?

    constructor(
        gate: BtGate,
        scope: CoroutineScope,
        state: MutableState<*>,
        secondState: MutableState<*>,
        thirdState: MutableState<*>,
        context: Context,
        fourthState: MutableState<*>,
    ) {
        kind = 1
        firstCapture = gate
        this.scope = scope
        this.state = state
        secondCapture = secondState
        fourthCapture = thirdState
        this.context = context
        fifthCapture = fourthState
    }

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                PrinterSetupKtDocShareSheet2.shareFiles(
                    scope,
                    firstCapture as Function0<*>,
                    state,
                    secondCapture as Function2<*, *, *>,
                    context,
                    fourthCapture as Function1<*, *>,
                    fifthCapture as Function1<*, *>,
                )
            }
            else -> {
                PrinterSetupKtPrinterSetupDialog2.dismiss(
                    firstCapture as BtGate,
                    scope,
                    state,
                    secondCapture as MutableState<*>,
                    fourthCapture as MutableState<*>,
                    context,
                    fifthCapture as MutableState<*>,
                )
            }
        }
    }

    constructor(
        scope: CoroutineScope,
        onDismiss: Function0<*>,
        state: MutableState<*>,
        onShare: Function2<*, *, *>,
        context: Context,
        images: Function1<*, *>,
        onResult: Function1<*, *>,
    ) {
        kind = 0
        this.scope = scope
        firstCapture = onDismiss
        this.state = state
        secondCapture = onShare
        this.context = context
        fourthCapture = images
        fifthCapture = onResult
    }
}

/*
 * Bundles an invoice, a context, two MutableState holders and a flag for one of two no-argument
 * actions. Kind 0 calls PrinterSetupKt.launchInvoicePrint with a ContextScope. Kind 1 calls
 * PrinterSetupKtReceiptPrintPanel5.print with a text value. The target field holds either the
 * scope or the text, depending on the constructor, and invoke casts it back to match.
 */
package com.garreto.blood.shop.print

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.invoice.Invoice
import kotlinx.coroutines.internal.ContextScope

/** No-argument callback; [kind] selects which captured lambda body runs. */
class PrinterSetupKtExternalSyntheticLambda14 : () -> Any? {
    val kind: Int
    val state: MutableState<*>
    val secondState: MutableState<*>
    val context: Context
    val invoice: Invoice
    /**
     * Holds a ContextScope under kind 0 and a String under kind 1. If kind and contents disagree,
     * the cast in invoke throws ClassCastException.
     */
    val target: Any?
    val flag: Boolean

    constructor(
        state: MutableState<*>,
        secondState: MutableState<*>,
        context: Context,
        invoice: Invoice,
        text: String,
        flag: Boolean,
    ) {
        kind = 1
        this.state = state
        this.secondState = secondState
        this.context = context
        this.invoice = invoice
        target = text
        this.flag = flag
    }

    override fun invoke(): Any? {
        return when (kind) {
            0 -> PrinterSetupKt.launchInvoicePrint(target as ContextScope, state, secondState, context, invoice, flag)
            else -> PrinterSetupKtReceiptPrintPanel5.print(state, secondState, context, invoice, target as String, flag)
        }
    }

    constructor(
        scope: ContextScope,
        state: MutableState<*>,
        secondState: MutableState<*>,
        context: Context,
        invoice: Invoice,
        flag: Boolean,
    ) {
        kind = 0
        target = scope
        this.state = state
        this.secondState = secondState
        this.context = context
        this.invoice = invoice
        this.flag = flag
    }
}

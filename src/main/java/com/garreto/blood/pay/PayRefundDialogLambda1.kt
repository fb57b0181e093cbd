package com.garreto.blood.pay

import androidx.compose.runtime.MutableState

/** Shared callback for the refund and confirm dialogs; [kind] 0 selects the refund one. */
class PayRefundDialogLambda1(val kind: Int, val _state: MutableState<*>, val _text: String) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        // Kind 0 expects a String state and String argument. Any other kind expects a Boolean
        // state and Boolean argument.
        0 -> PayRefundDialog2.refundLambda(_state as MutableState<String>, _text, p1 as String)
        else -> PayConfirmDialog2.confirmLambda(_text, _state as MutableState<Boolean>, p1 as Boolean)
    }
}

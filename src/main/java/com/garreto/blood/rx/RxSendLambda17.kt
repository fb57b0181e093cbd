package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

// Confirm handler taking a result callback and its state; classId selects the target.
class RxSendLambda17(
    val classId: Int,
    val callback: Function1<*, *>,
    val state: MutableState<*>,
) : Function0<Any?> {
    /**
     * Both casts are unchecked generic casts, so a mismatched callback or state fails later inside
     * the handler, not here.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> RxSendKt.onSelectionDone(callback as Function1<Set<String>, Unit>, state as MutableState<Set<String>>)
        else -> CancelOrderDialogButtons.onCancelConfirm(callback as Function1<Boolean, Unit>, state as MutableState<Boolean>)
    }
}

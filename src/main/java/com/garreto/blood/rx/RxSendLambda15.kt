package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

// Dismiss handler taking a callback and a visibility state; classId selects the target.
class RxSendLambda15(
    val classId: Int,
    val callback: Function0<Unit>,
    val state: MutableState<Boolean>,
) : Function0<Any?> {
    /**
     * classId 0 routes to the send confirmation dismiss; every other value uses the template
     * dismiss.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> RxSendKt.onConfirmDismiss(callback, state)
        else -> RxTemplatesKt.onTemplateDismiss(callback, state)
    }
}

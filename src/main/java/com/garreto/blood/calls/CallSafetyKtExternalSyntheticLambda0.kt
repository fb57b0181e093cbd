package com.garreto.blood.calls

import androidx.compose.runtime.MutableState

/** Shared no-argument lambda that captures a callback and a state holder; [classId] picks the body. */
class `CallSafetyKt$$ExternalSyntheticLambda0`(
    val classId: Int,
    val function: () -> Unit,
    val state: MutableState<*>,
) : () -> Any? {

    /**
     * Any classId outside 0..3 falls through to runWithState, so an unknown id runs that body
     * instead of failing.
     */
    override fun invoke(): Any? =
        when (classId) {
            0 -> `LoadOnce$lambda$3`(function, state)
            1 -> `CallActivityKt$CallRoot$7$3`.runWithState(function, state)
            2 -> `BlockContactConfirmDialog$lambda$62$lambda$60$lambda$59`(function, state)
            3 -> `BlockContactConfirmDialog$lambda$67$lambda$65$lambda$64`(function, state)
            else -> runWithState(function, state)
        }
}

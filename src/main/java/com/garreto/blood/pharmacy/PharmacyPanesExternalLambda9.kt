/*
 * When invoked, passes the stored callback and state to pharmacyTabSelect if classId is 0, and to
 * pharmacyFilterReset for any other value. It returns whatever that function returns.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState

// classId picks which body runs with the captured callback and state.
class PharmacyPanesExternalLambda9(
    classId: Int,
    onAction: Function1<*, *>,
    state: MutableState<*>,
) : () -> Any? {
    @JvmField val classId: Int = classId
    @JvmField val onAction: Function1<*, *> = onAction
    @JvmField val state: MutableState<*> = state

    override fun invoke(): Any? {
        return when (classId) {
            0 -> pharmacyTabSelect(onAction, state)
            else -> pharmacyFilterReset(onAction, state)
        }
    }
}

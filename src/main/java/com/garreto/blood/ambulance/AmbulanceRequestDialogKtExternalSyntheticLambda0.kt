/*
 * Wraps one of two zero-argument actions that each capture a Boolean. Each constructor fixes
 * classId, and invoke uses it to choose lambdaEnabledChange (callback plus flag) or
 * lambdaFinderToggle (flag plus MutableState).
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState

/** Zero-argument callback; [classId] selects which of the two captured bodies runs. */
class AmbulanceRequestDialogKtExternalSyntheticLambda0 : Function0<Any?> {
    private val classId: Int
    private val captured: Any?
    private val enabled: Boolean

    constructor(onEnabledChange: (Boolean) -> Unit, enabled: Boolean) {
        classId = 0
        captured = onEnabledChange
        this.enabled = enabled
    }

    constructor(enabled: Boolean, state: MutableState<Boolean>) {
        classId = 1
        this.enabled = enabled
        captured = state
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (classId) {
            // The unchecked cast holds only because each constructor pairs its classId with the
            // matching captured type.
            0 -> lambdaEnabledChange(captured as (Boolean) -> Unit, enabled)
            else -> lambdaFinderToggle(captured as MutableState<Boolean>, enabled)
        }
    }
}

/*
 * A no-argument callback that hands its stored state to a dismiss handler for classId 0 to 2, else
 * onStateOpen.
 */
package com.garreto.blood.health

import androidx.compose.runtime.MutableState

class WeightScreensLambda14(
    val classId: Int,
    val state: MutableState<*>,
) : Function0<Unit> {
    override fun invoke(): Unit = when (classId) {
        0 -> onStateDismiss(this.state)
        1 -> SharerCardAction.onDismiss(this.state)
        2 -> WeightPageAction2.onDismiss(this.state)
        else -> onStateOpen(this.state)
    }
}

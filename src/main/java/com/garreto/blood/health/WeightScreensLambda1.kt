/*
 * A no-argument callback that passes its integer state to one of three index handlers, chosen by
 * classId.
 */
package com.garreto.blood.health

import androidx.compose.runtime.MutableIntState

class WeightScreensLambda1(
    val classId: Int,
    val state: MutableIntState,
) : Function0<Unit> {
    override fun invoke(): Unit = when (classId) {
        0 -> onIndexClick(this.state)
        1 -> SharerCardAction.onIndexClick(this.state)
        else -> onIndexReset(this.state)
    }
}

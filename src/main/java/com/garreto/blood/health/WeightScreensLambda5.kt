/*
 * A no-argument callback holding a state plus a second value whose type follows classId: a
 * WeightSharer for 0, otherwise another MutableState.
 */
package com.garreto.blood.health

import androidx.compose.runtime.MutableState

class WeightScreensLambda5(
    val state: MutableState<*>,
    val value: Any?,
    val classId: Int,
) : Function0<Unit> {
    /**
     * Fixes classId at 0, so a sharer and state always take the selection branch.
     */
    constructor(value: WeightSharer, state: MutableState<*>) : this(state, value, 0)

    override fun invoke(): Unit = when (classId) {
        0 -> onSharerSelect(this.value as WeightSharer, this.state)
        1 -> WeightPageAction2.onSaveClick(this.state, this.value as MutableState<*>)
        else -> onConfirmClick(this.state, this.value as MutableState<*>)
    }
}

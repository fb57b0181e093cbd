/*
 * Holds two states and forwards them with its argument: as a Long to onDatePicked for classId 0,
 * otherwise as a String.
 */
package com.garreto.blood.health

import androidx.compose.runtime.MutableState

class WeightScreensLambda15(
    val first: MutableState<*>,
    val second: MutableState<*>,
    val classId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (classId) {
        0 -> onDatePicked(this.first, this.second, p1 as Long)
        else -> WeightPageAction2.onInputChange(this.first, this.second, p1 as String)
    }
}

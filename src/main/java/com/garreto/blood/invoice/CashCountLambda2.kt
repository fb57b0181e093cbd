/*
 * Wraps one of three no-argument actions on an int state and a value state, choosing the action by
 * classId.
 */
package com.garreto.blood.invoice

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class CashCountLambda2(private val classId: Int, private val intState: MutableIntState, private val valueState: MutableState<*>) : Function0<Any?> {
    /**
     * Leaving out classId gives 1, which is the day-card click.
     */
    constructor(intState: MutableIntState, valueState: MutableState<*>) : this(1, intState, valueState)
    override fun invoke(): Any? {
        return when (classId) {
            0 -> onCashCountOpen(intState, valueState)
            1 -> CashDayCard2.onCashDayCardClick(intState, valueState)
            else -> onCashCountClose(intState, valueState)
        }
    }
}

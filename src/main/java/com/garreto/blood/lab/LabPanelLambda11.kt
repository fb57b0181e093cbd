/*
 * Wraps one of two one-argument callbacks over shared Compose state. For classId 0 it is a String
 * handler that also needs a CoroutineScope and a MutableIntState; for classId 1 it is a LabOrder
 * handler over four MutableState holders. Each constructor fixes the id and fills the fields, and
 * invoke casts them back before forwarding.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.rx.LabOrder
import kotlinx.coroutines.CoroutineScope

class LabPanelLambda11 : ((Any?) -> Any?) {
    // Picks the lambda body this instance stands for.
    val classId: Int
    val state: MutableState<*>
    val secondState: MutableState<*>
    val first: Any?
    val thirdState: MutableState<*>

    /**
     * In this layout first holds a fourth MutableState, which branch 1 casts back to MutableState.
     */
    constructor(
        state: MutableState<*>,
        secondState: MutableState<*>,
        orderState: MutableState<*>,
        thirdState: MutableState<*>
    ) {
        classId = 1
        this.state = state
        this.secondState = secondState
        first = orderState
        this.thirdState = thirdState
    }

    /**
     * p1 must be a String for classId 0 and a LabOrder otherwise; a wrong type throws on the cast.
     */
    override fun invoke(p1: Any?): Any? = when (classId) {
        0 -> scopedTextLambda(
            first as CoroutineScope,
            state,
            secondState,
            thirdState as MutableIntState,
            p1 as String
        )
        else -> labOrderLambda(
            state,
            secondState,
            first as MutableState<*>,
            thirdState,
            p1 as LabOrder
        )
    }

    /**
     * thirdState is typed as MutableState but receives the MutableIntState, which branch 0 casts
     * back to MutableIntState.
     */
    constructor(
        scope: CoroutineScope,
        state: MutableState<*>,
        secondState: MutableState<*>,
        counter: MutableIntState
    ) {
        classId = 0
        first = scope
        this.state = state
        this.secondState = secondState
        thirdState = counter
    }
}

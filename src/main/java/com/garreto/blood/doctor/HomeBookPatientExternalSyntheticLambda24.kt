/*
 * A no-argument callable with two constructors. Each constructor fixes classId and fills the same
 * three untyped fields with different values. invoke casts the fields back to the types that
 * constructor took, then calls homeBookLambda5 or homeSelectLambda.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class HomeBookPatientExternalSyntheticLambda24 : () -> Any? {
    private val classId: Int
    private val f0: Any
    private val f1: MutableState<*>
    private val f2: Any?

    constructor(function: () -> Any?, state: MutableState<*>, state1: MutableIntState) {
        classId = 0
        f0 = function
        f1 = state
        f2 = state1
    }

    /**
     * This form puts the arbitrary value o into f2, which is why f2 is typed Any? and not a state.
     */
    constructor(function: (Any?) -> Any?, o: Any?, state: MutableState<*>) {
        classId = 1
        f0 = function
        f2 = o
        f1 = state
    }

    override fun invoke(): Any? = when (classId) {
        0 -> homeBookLambda5(f0 as () -> Any?, f1 as MutableState<Boolean>, f2 as MutableIntState)
        else -> homeSelectLambda(f0 as (Any?) -> Any?, f2, f1 as MutableState<String?>)
    }
}

/*
 * Wraps one of two no-argument actions, picked by the constructor used: the first passes its
 * function, state and int state to runPaneAction, the second passes its function, value and state
 * to PkgUiKtPkgSelect15.selectOption.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class PackagesPaneKtExternalSyntheticLambda18 : () -> Any? {
    // Selects which of the shared lambda bodies invoke() runs
    val classId: Int
    val function: Function<*>
    val state: MutableState<*>
    val value: Any?

    constructor(function: () -> Any?, state: MutableState<*>, intState: MutableIntState) {
        classId = 0
        this.function = function
        this.state = state
        // In this form value holds the MutableIntState, which invoke() casts back, so it must hold
        // nothing else while classId is 0.
        this.value = intState
    }

    constructor(function: (Any?) -> Any?, value: Any?, state: MutableState<*>) {
        classId = 1
        this.function = function
        this.value = value
        this.state = state
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (classId) {
            0 -> runPaneAction(function as () -> Any?, state, value as MutableIntState)
            else -> PkgUiKtPkgSelect15.selectOption(function as (Any?) -> Any?, value, state)
        }
    }
}

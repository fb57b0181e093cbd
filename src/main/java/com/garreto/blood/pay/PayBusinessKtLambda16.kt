/*
 * Captures six state holders, a coroutine scope and two strings, and on a no-argument call
 * forwards them to launchStateUpdate or launchStateUpdateSecondary, returning that call's result.
 * Both targets receive the fields in one fixed order, so the constructor chosen is the only thing
 * that decides which one runs.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class PayBusinessKtLambda16 : Function0<Any?> {
    val state2: MutableState<*>
    val state3: MutableState<*>
    val state4: MutableState<*>
    val state5: MutableState<*>
    val scope: CoroutineScope
    val state: MutableState<*>
    val state1: MutableState<*>
    val label: String
    // Chooses which captured call invoke() forwards to.
    val classId: Int
    val label1: String

    /**
     * This constructor is picked when the scope is the second argument. It sets classId 1, so
     * invoke calls launchStateUpdateSecondary. The scope goes into the same field as in the other
     * constructor, so the forwarding order does not change.
     */
    constructor(mutableState: MutableState<*>, scope: CoroutineScope, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableState4: MutableState<*>, str: String, str2: String, mutableState5: MutableState<*>, mutableState6: MutableState<*>) : super() {
        classId = 1
        state = mutableState
        this.scope = scope
        state1 = mutableState2
        state2 = mutableState3
        state3 = mutableState4
        label = str
        label1 = str2
        state4 = mutableState5
        state5 = mutableState6
    }

    /**
     * This constructor is picked when the scope is the third argument. It sets classId 0, which
     * routes invoke to launchStateUpdate.
     */
    constructor(mutableState: MutableState<*>, mutableState2: MutableState<*>, scope: CoroutineScope, mutableState3: MutableState<*>, mutableState4: MutableState<*>, str: String, str2: String, mutableState5: MutableState<*>, mutableState6: MutableState<*>) : super() {
        classId = 0
        state = mutableState
        state1 = mutableState2
        this.scope = scope
        state2 = mutableState3
        state3 = mutableState4
        label = str
        label1 = str2
        state4 = mutableState5
        state5 = mutableState6
    }

    override fun invoke(): Any? = when (classId) {
        0 -> {
            launchStateUpdate(
                state,
                state1,
                scope,
                state2,
                state3,
                label,
                label1,
                state4,
                state5,
            )
        }

        else -> {
            launchStateUpdateSecondary(
                state,
                state1,
                scope,
                state2,
                state3,
                label,
                label1,
                state4,
                state5,
            )
        }
    }
}

/*
 * Holds one of two captured argument sets and, when invoked with one argument, forwards it with
 * them to either onCampSaved or MembershipsSection4.onMembershipToggle. Each constructor fixes
 * classId, so the constructor chosen decides which branch invoke runs. The two Any fields hold
 * different types per branch and are cast back inside invoke.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Shared by two lambdas: a camp callback (classId 0) and a membership toggle (classId 1).
class CampsLambda32 : Function1<Any?, Any?> {
    val classId: Int
    val firstState: MutableState<*>
    val secondState: MutableState<*>
    /**
     * For classId 0 this holds the third MutableState; for classId 1 it holds the Membership.
     */
    val firstValue: Any
    /**
     * For classId 0 this holds the fourth MutableState; for classId 1 it holds the CoroutineScope.
     */
    val secondValue: Any
    val counter: MutableIntState

    constructor(
        counter: MutableIntState,
        state1: MutableState<*>,
        state2: MutableState<*>,
        state3: MutableState<*>,
        state4: MutableState<*>
    ) {
        classId = 0
        firstState = state1
        secondState = state2
        firstValue = state3
        secondValue = state4
        this.counter = counter
    }

    override fun invoke(arg: Any?): Any? {
        return when (classId) {
            0 -> {
                val camp = arg as Camp
                // These casts succeed only because the classId 0 constructor stored MutableStates
                // in the Any fields.
                val state = firstValue as MutableState<*>
                val state1 = secondValue as MutableState<*>
                onCampSaved(firstState, secondState, state, state1, counter, camp)
            }
            else -> {
                val booleanValue = arg as Boolean
                val membership = firstValue as Membership
                val state = secondState
                val state1 = counter
                MembershipsSection4.onMembershipToggle(
                    membership,
                    secondValue as CoroutineScope, firstState, state, state1, booleanValue
                )
            }
        }
    }

    constructor(
        membership: Membership,
        scope: CoroutineScope,
        state: MutableState<*>,
        state1: MutableState<*>,
        counter: MutableIntState
    ) {
        classId = 1
        firstValue = membership
        secondValue = scope
        firstState = state
        secondState = state1
        this.counter = counter
    }
}

/*
 * Acts as a one-argument callback that pairs a selected value with captured screen state and
 * dispatches it to onChamberAdvanceSelected or onDonationIntervalSelected. The two constructors
 * differ in their first parameter type, so Kotlin picks one by the argument types, and each fixes
 * classId. The Any? fields hold whatever that constructor received, and invoke casts them back to
 * the types its branch expects.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.Profile
import com.garreto.blood.settings.onDonationIntervalSelected
import kotlinx.coroutines.CoroutineScope

class PayBusinessKtLambda28 : Function1<Any?, Any?> {
    val state2: MutableState<*>
    val state3: MutableState<*>
    val state4: MutableState<*>
    val extra: Any?
    val subject: Any?
    val list: List<*>
    val state: MutableState<*>
    val count: Int
    // Chooses which captured call invoke() forwards to.
    val classId: Int
    val state1: MutableState<*>
    val scope: CoroutineScope

    /**
     * Sets classId 1. subject holds a Profile and extra holds the (String?) -> Unit callback,
     * which invoke casts back before calling onDonationIntervalSelected.
     */
    constructor(list: List<*>, i: Int, profile: Profile, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, function1: (String?) -> Unit, coroutineScope: CoroutineScope, mutableState4: MutableState<*>, mutableState5: MutableState<*>) : super() {
        classId = 1
        this.list = list
        count = i
        subject = profile
        state = mutableState
        state1 = mutableState2
        state2 = mutableState3
        extra = function1
        scope = coroutineScope
        state3 = mutableState4
        state4 = mutableState5
    }

    /**
     * Sets classId 0. subject holds the ChamberAdvance and extra holds a nullable String.
     */
    constructor(advance: ChamberAdvance, list: List<*>, mutableState: MutableState<*>, i: Int, coroutineScope: CoroutineScope, mutableState2: MutableState<*>, mutableState3: MutableState<*>, str: String?, mutableState4: MutableState<*>, mutableState5: MutableState<*>) : super() {
        classId = 0
        subject = advance
        this.list = list
        state = mutableState
        count = i
        scope = coroutineScope
        state1 = mutableState2
        state2 = mutableState3
        extra = str
        state3 = mutableState4
        state4 = mutableState5
    }

    /**
     * The argument must match the branch: a String for classId 1 and a ChamberAdvance for classId
     * 0. Any other type makes the cast throw, and so does null, because both casts are to non-null
     * types.
     */
    override fun invoke(value: Any?): Any? = when (classId) {
        0 -> {
            onChamberAdvanceSelected(
                subject as ChamberAdvance,
                list,
                state,
                count,
                scope,
                state1,
                state2,
                extra as String?,
                state3,
                state4,
                value as ChamberAdvance,
            )
        }

        else -> {
            onDonationIntervalSelected(
                list,
                count,
                subject as Profile,
                state,
                state1,
                state2,
                extra as (String?) -> Unit,
                scope,
                state3,
                state4,
                value as String,
            )
        }
    }
}

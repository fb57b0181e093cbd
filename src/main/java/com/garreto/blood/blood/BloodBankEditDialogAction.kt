/*
 * Packs the arguments for one of two actions into a single no-argument function object, then runs
 * that action when the object is invoked. The constructor used sets variant to 0 or 1, and invoke
 * branches on it to call bloodBankEditDialogSave or newRequestScreenSubmit. The two argument lists
 * share one set of fields: subject, extra and lastState hold values of different types per variant
 * and are cast back in invoke. So each field's type in a variant must match the cast that invoke
 * applies for that variant.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.data.Profile

import kotlinx.coroutines.CoroutineScope

/**
 * Click handler shared by the blood bank edit dialog's save button (variant 0)
 * and the new request screen (variant 1); it forwards the captured values.
 */
class BloodBankEditDialogAction : () -> Unit {
    /**
     * Only the constructors set this, the first to 0 and the second to 1; invoke treats any value
     * other than 0 as the second case.
     */
    private val variant: Int
    /**
     * Holds the BloodBank? in variant 0 and the MutableLongState time in variant 1.
     */
    private val subject: Any?
    private val scope: CoroutineScope
    /**
     * state1 to state14 go to the target function in the same positions they had in the
     * constructor call.
     */
    private val state1: MutableState<*>
    private val state2: MutableState<*>
    private val state3: MutableState<*>
    private val state4: MutableState<*>
    private val state5: MutableState<*>
    private val state6: MutableState<*>
    private val state7: MutableState<*>
    private val state8: MutableState<*>
    private val state9: MutableState<*>
    private val state10: MutableState<*>
    private val state11: MutableState<*>
    private val state12: MutableState<*>
    private val state13: MutableState<*>
    private val state14: MutableState<*>
    /**
     * Holds a MutableState in variant 0 and the Profile in variant 1.
     */
    private val extra: Any?
    private val lastState: MutableState<*>
    /**
     * Passed to either target unchanged.
     */
    private val callback: Function1<*, *>

    constructor(
        bank: BloodBank?,
        scope: CoroutineScope,
        state1: MutableState<*>,
        state2: MutableState<*>,
        state3: MutableState<*>,
        state4: MutableState<*>,
        state5: MutableState<*>,
        state6: MutableState<*>,
        state7: MutableState<*>,
        state8: MutableState<*>,
        state9: MutableState<*>,
        state10: MutableState<*>,
        state11: MutableState<*>,
        state12: MutableState<*>,
        state13: MutableState<*>,
        state14: MutableState<*>,
        extra: MutableState<*>,
        lastState: MutableState<*>,
        callback: Function1<*, *>
    ) {
        this.variant = 0
        this.subject = bank
        this.scope = scope
        this.state1 = state1
        this.state2 = state2
        this.state3 = state3
        this.state4 = state4
        this.state5 = state5
        this.state6 = state6
        this.state7 = state7
        this.state8 = state8
        this.state9 = state9
        this.state10 = state10
        this.state11 = state11
        this.state12 = state12
        this.state13 = state13
        this.state14 = state14
        this.extra = extra
        this.lastState = lastState
        this.callback = callback
    }

    /**
     * time, profile and count sit between the plain states here, so they are stored in subject,
     * extra and lastState, and invoke puts them back in these same positions.
     */
    constructor(
        scope: CoroutineScope,
        state1: MutableState<*>,
        state2: MutableState<*>,
        state3: MutableState<*>,
        state4: MutableState<*>,
        state5: MutableState<*>,
        state6: MutableState<*>,
        state7: MutableState<*>,
        time: MutableLongState,
        state8: MutableState<*>,
        state9: MutableState<*>,
        profile: Profile,
        state10: MutableState<*>,
        count: MutableIntState,
        state11: MutableState<*>,
        state12: MutableState<*>,
        state13: MutableState<*>,
        state14: MutableState<*>,
        callback: Function1<*, *>
    ) {
        this.variant = 1
        this.scope = scope
        this.state1 = state1
        this.state2 = state2
        this.state3 = state3
        this.state4 = state4
        this.state5 = state5
        this.state6 = state6
        this.state7 = state7
        this.subject = time
        this.state8 = state8
        this.state9 = state9
        this.extra = profile
        this.state10 = state10
        this.lastState = count
        this.state11 = state11
        this.state12 = state12
        this.state13 = state13
        this.state14 = state14
        this.callback = callback
    }

    /**
     * The casts below hold only while each constructor fills subject, extra and lastState with the
     * types its branch expects; a mismatch throws ClassCastException when the action runs, not
     * when it is built.
     */
    override fun invoke() {
        when (variant) {
            0 -> bloodBankEditDialogSave(
                subject as BloodBank?, scope, state1, state2, state3, state4, state5, state6, state7,
                state8, state9, state10, state11, state12, state13, state14, extra as MutableState<*>,
                lastState, callback
            )
            else -> newRequestScreenSubmit(
                scope, state1, state2, state3, state4, state5, state6, state7, subject as MutableLongState,
                state8, state9, extra as Profile, state10, lastState as MutableIntState, state11, state12,
                state13, state14, callback
            )
        }
    }
}

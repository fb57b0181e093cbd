/*
 * Stores the arguments for one of two single-argument callbacks: a permissions-result handler and
 * an appointment-input handler. The two constructors fill the shared fields from differently
 * ordered parameters. owner holds a Context in one case and a MutableIntState in the other, so
 * invoke may only read the fields under the matching classId.
 */
package com.garreto.blood.calls

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.doctor.appointment.onAppointmentInput
import kotlinx.coroutines.CoroutineScope

class CallButtonsLambda6 : Function1<Any?, Any?> {
    // Selects which of the merged lambda bodies runs.
    val classId: Int
    val owner: Any
    val firstState: MutableState<*>
    val scope: CoroutineScope
    val secondState: MutableState<*>
    val firstText: String
    val secondText: String
    val thirdText: String
    val fourthText: String
    val thirdState: MutableState<*>
    val fourthState: MutableState<*>

    /**
     * Builds the permissions variant: classId is 0, owner is the Context, and invoke expects its
     * argument to be a Map of results.
     */
    constructor(
        context: Context,
        state: MutableState<*>,
        scope: CoroutineScope,
        state1: MutableState<*>,
        text: String,
        text1: String,
        text2: String,
        text3: String,
        state2: MutableState<*>,
        state3: MutableState<*>,
    ) {
        classId = 0
        owner = context
        firstState = state
        this.scope = scope
        secondState = state1
        firstText = text
        secondText = text1
        thirdText = text2
        fourthText = text3
        thirdState = state2
        fourthState = state3
    }

    /**
     * Builds the appointment-input variant: classId is 1, owner is the int state, and invoke
     * expects the entered String. Here text and text1 come before the first state, unlike in the
     * other constructor.
     */
    constructor(
        text: String,
        text1: String,
        state: MutableState<*>,
        scope: CoroutineScope,
        state1: MutableState<*>,
        text2: String,
        text3: String,
        state2: MutableState<*>,
        intState: MutableIntState,
        state3: MutableState<*>,
    ) {
        classId = 1
        firstText = text
        secondText = text1
        firstState = state
        this.scope = scope
        secondState = state1
        thirdText = text2
        fourthText = text3
        thirdState = state2
        owner = intState
        fourthState = state3
    }

    override fun invoke(p1: Any?): Any? =
        when (classId) {
            0 -> onPermissionsResult(
                owner as Context, firstState, scope, secondState, firstText, secondText,
                thirdText, fourthText, thirdState, fourthState, p1 as Map<*, *>,
            )
            else -> onAppointmentInput(
                firstText, secondText, firstState, scope, secondState, thirdText, fourthText,
                thirdState, owner as MutableIntState, fourthState, p1 as String,
            )
        }
}

/*
 * Holds an int state and a second mutable state as a no-argument action, and routes each call to
 * one of six queue or appointment helpers chosen by classId.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class IntStateAction(val classId: Int, val intState: MutableIntState,
    val state: MutableState<*>) : Function0<Any?> {
    override fun invoke(): Any? {
        // The helpers get the state holders themselves, not copies of their values, and any
        // unknown classId selects myAppointmentsSelectTab.
        return when (classId) {
            0 -> queueSelectTab(intState, state)
            1 -> todayPatientsCallNext(intState, state)
            2 -> todayPatientsSkip(intState, state)
            3 -> todayPatientsRecall(intState, state)
            4 -> todayPatientsRefreshQueue(intState, state)
            else -> myAppointmentsSelectTab(intState, state)
        }
    }
}

/*
 * Holds a callback and a mutable state as a no-argument action; each call passes both to one of
 * ten run-and-close helpers chosen by classId.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableState

class CallbackWithStateAction(val classId: Int, val callback: Function0<*>, val state: MutableState<*>) : Function0<Any?> {
    override fun invoke(): Any? {
        // Values 0 to 8 map to named helpers, and every other value runs todayQueueRunAndDismiss,
        // so classId 9 and classId 42 behave alike.
        return when (classId) {
            0 -> queueRunAndDismiss(callback, state)
            1 -> chamberDaysRunAndDismiss(callback, state)
            2 -> onlineChamberConfirmAndClose(callback, state)
            3 -> onlineChamberCancelAndClose(callback, state)
            4 -> onlineChamberSaveAndClose(callback, state)
            5 -> onlineChamberDeleteAndClose(callback, state)
            6 -> providerDetailBookAndClose(callback, state)
            7 -> providerListApplyAndClose(callback, state)
            8 -> providerListResetAndClose(callback, state)
            else -> todayQueueRunAndDismiss(callback, state)
        }
    }
}

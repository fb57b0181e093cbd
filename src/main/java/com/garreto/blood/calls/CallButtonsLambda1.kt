/*
 * Holds the arguments for one of two click handlers: toggling a contact flag, or handling a staff
 * unlock. It replays them when invoked with no arguments. Each constructor fixes classId and what
 * first, second and third hold, so invoke's casts only match objects built through these
 * constructors.
 */
package com.garreto.blood.calls

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.shop.counter.StaffLock
import com.garreto.blood.shop.counter.onStaffUnlock
import kotlinx.coroutines.CoroutineScope

class CallButtonsLambda1 : Function0<Any?> {
    // Selects which of the merged lambda bodies runs.
    val classId: Int
    val first: Any
    val second: Any
    val third: Any
    val state: MutableState<*>

    constructor(flags: ContactFlags, contactId: String, scope: CoroutineScope, state: MutableState<*>) {
        classId = 0
        first = flags
        second = contactId
        third = scope
        this.state = state
    }

    /**
     * Here third holds the Context rather than a scope, matching the cast in the else branch.
     */
    constructor(scope: CoroutineScope, lock: StaffLock, state: MutableState<*>, context: Context) {
        classId = 1
        first = scope
        second = lock
        this.state = state
        third = context
    }

    override fun invoke(): Any? =
        when (classId) {
            0 -> toggleContactFlag(first as ContactFlags, second as String, third as CoroutineScope, state)
            else -> onStaffUnlock(first as CoroutineScope, second as StaffLock, state, third as Context)
        }
}

package com.garreto.blood.shop.counter

import androidx.compose.runtime.MutableState

/** Shared no-argument callback over a captured [StaffLock] and state; [classId] picks which action runs. */
class StaffLockStateAction(
    val lock: StaffLock,
    val state: MutableState<*>,
    val classId: Int
) : () -> Any? {
    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                return unlockWithState(lock, state)
            }

            else -> {
                // Any id other than 0 submits the staff gate with the captured state.
                return submitStaffGate(lock, state)
            }
        }
    }
}

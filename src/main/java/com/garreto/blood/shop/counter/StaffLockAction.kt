package com.garreto.blood.shop.counter

/** Shared no-argument callback over a captured [StaffLock]; [classId] picks which action runs. */
class StaffLockAction(val lock: StaffLock, val classId: Int) :
    () -> Any? {
    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                return lockStaffNow(lock)
            }

            1 -> {
                return dismissOwnerPinDialog(lock)
            }

            else -> {
                // Every id other than 0 and 1 confirms the staff gate.
                return confirmStaffGate(lock)
            }
        }
    }
}

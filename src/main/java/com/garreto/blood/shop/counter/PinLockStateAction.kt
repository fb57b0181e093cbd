/*
 * Packs sixteen state-changing callbacks into one no-argument function class over a single
 * captured MutableState; invoke passes that state to the function picked by classId and returns
 * its result.
 */
package com.garreto.blood.shop.counter

import androidx.compose.runtime.MutableState

/** Shared no-argument callback over one captured state; [classId] picks which action runs. */
class PinLockStateAction(val classId: Int, val state: MutableState<*>) :
    () -> Any? {
    override fun invoke(): Any? {
        // Ids form open and close pairs for desk setup, desk names, desk approve, owner PIN and
        // staff gate: 6/7, 8/9, 10/11, 12/13, and 14 with the fallback.
        when (classId) {
            0 -> {
                return toggleShowPin(state)
            }

            1 -> {
                return resetDeskSetupChoice(state)
            }

            2 -> {
                return dismissDeskSetupDialog(state)
            }

            3 -> {
                return clearPinScreenInput(state)
            }

            4 -> {
                return openPinScreenOwnerDialog(state)
            }

            5 -> {
                return openPinSettingsOwnerDialog(state)
            }

            6 -> {
                return openDeskSetup(state)
            }

            7 -> {
                return closeDeskSetup(state)
            }

            8 -> {
                return openDeskNames(state)
            }

            9 -> {
                return closeDeskNames(state)
            }

            10 -> {
                return openDeskApprove(state)
            }

            11 -> {
                return closeDeskApprove(state)
            }

            12 -> {
                return openOwnerPinDialog(state)
            }

            13 -> {
                return closeOwnerPinDialog(state)
            }

            14 -> {
                return openStaffGate(state)
            }

            else -> {
                // Every classId not listed above, such as 15 or -1, closes the staff gate.
                return closeStaffGate(state)
            }
        }
    }
}

/*
 * Adapts the owner PIN submit to a no-argument callback, so one class serves both the PIN field's
 * done action and the confirm button.
 */
package com.garreto.blood.shop.counter

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Submits the owner PIN; [classId] 0 is the PIN field's done action, any other value the confirm button. */
class OwnerPinSubmitAction(
    val wait: Long,
    val scope: CoroutineScope,
    val busy: MutableState<Boolean>,
    val code: MutableState<String>,
    val err: MutableState<String?>,
    val lock: StaffLock,
    val classId: Int
) : () -> Unit {
    override fun invoke() {
        // classId 0 goes through submitFromPinField and every other value through
        // submitFromConfirmButton; both pass the same six captured values on to submitOwnerPin.
        when (classId) {
            0 -> {
                return submitFromPinField(
                    wait,
                    scope,
                    busy,
                    code,
                    err,
                    lock
                )
            }

            else -> {
                return submitFromConfirmButton(
                    wait,
                    scope,
                    busy,
                    code,
                    err,
                    lock
                )
            }
        }
    }
}

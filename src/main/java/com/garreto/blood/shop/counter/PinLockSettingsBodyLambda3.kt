/*
 * Holds a coroutine scope, the three entry states, errorText, hasOwner, the StaffLock, busy and
 * saved. It forwards all nine to pinLockSettingsBodyLambda3a when classId is 0, or to
 * pinLockSettingsBodyLambda3b otherwise.
 */
package com.garreto.blood.shop.counter

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/** classId に応じて二つの処理を呼び分ける。 */
class PinLockSettingsBodyLambda3(
    val scope: CoroutineScope,
    val pinEntry: MutableState<*>,
    val newPinEntry: MutableState<*>,
    val confirmEntry: MutableState<*>,
    val errorText: MutableState<*>,
    val hasOwner: Boolean,
    val lock: StaffLock,
    val busy: MutableState<*>,
    val saved: MutableState<*>,
    val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? =
        if (classId != 0) {
            pinLockSettingsBodyLambda3b(
                scope,
                pinEntry,
                newPinEntry,
                confirmEntry,
                errorText,
                hasOwner,
                lock,
                busy,
                saved,
            )
        } else {
            pinLockSettingsBodyLambda3a(
                scope,
                pinEntry,
                newPinEntry,
                confirmEntry,
                errorText,
                hasOwner,
                lock,
                busy,
                saved,
            )
        }
}

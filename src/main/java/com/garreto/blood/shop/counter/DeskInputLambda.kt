/*
 * Packs two captured values into a one-argument callback that routes each incoming value by
 * variant. Variants 0 to 4 need both captures to be MutableState, and any other variant needs a
 * CoroutineScope and a DeskSession.
 */
package com.garreto.blood.shop.counter

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class DeskInputLambda(
    private val variant: Int,
    private val first: Any?,
    private val second: Any?,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return when (variant) {
            // Variant 0 needs the incoming value to be a Char, and every other variant needs it to
            // be a String.
            0    -> onDeskKeyPressed(this.first as MutableState<Any?>, this.second as MutableState<Any?>, value as Char)
            1    -> PinLockOwnerPinDialog2.onPinEntered(this.first as MutableState<Any?>, this.second as MutableState<Any?>, value as String)
            2    -> PinLockScreen2.onPinEntered(this.first as MutableState<Any?>, this.second as MutableState<Any?>, value as String)
            3    -> PinLockSettingsBody11.onNewPin(this.first as MutableState<Any?>, this.second as MutableState<Any?>, value as String)
            4    -> PinLockSettingsBody11.onConfirmPin(this.first as MutableState<Any?>, this.second as MutableState<Any?>, value as String)
            else -> deskSessionInput(this.first as CoroutineScope, this.second as DeskSession, value as String)
        }
    }
}

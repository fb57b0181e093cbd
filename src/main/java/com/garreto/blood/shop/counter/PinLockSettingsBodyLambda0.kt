/*
 * Dispatches on classId to one of two functions. A classId of 0 calls pinLockSettingsBodyLambda0a
 * and any other value calls pinLockSettingsBodyLambda0b, each receiving the same five states
 * unchanged.
 */
package com.garreto.blood.shop.counter

import androidx.compose.runtime.MutableState

/** classId に応じて二つの処理を呼び分ける。 */
class PinLockSettingsBodyLambda0(
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? =
        when (classId) {
            0 -> {
                val second = secondState
                val third = thirdState
                pinLockSettingsBodyLambda0a(firstState, second, third, fourthState, fifthState)
            }
            else -> {
                val second = secondState
                val third = thirdState
                pinLockSettingsBodyLambda0b(
                    firstState, second, third,
                    fourthState, fifthState,
                )
            }
        }
}

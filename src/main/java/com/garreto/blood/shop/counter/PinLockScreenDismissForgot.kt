/*
 * Renders a text button whose press only clears the shared askForgot flag, which closes the
 * forgot-PIN prompt.
 */
package com.garreto.blood.shop.counter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.ui.TextButton

/** PIN 忘れの確認を取り消すボタン。askForgot を下ろすだけ。 */
internal class PinLockScreenDismissForgot(private val askForgot: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // remember has no keys, so one click lambda is reused across recompositions.
        val onClick = androidx.compose.runtime.remember { { askForgot.value = false } }
        TextButton(onClick = onClick, content = ComposableSingletonsPinLockKt.lambda_4)
    }
}

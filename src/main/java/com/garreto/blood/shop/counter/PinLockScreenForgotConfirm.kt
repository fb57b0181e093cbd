/*
 * Renders the confirming button of the forgot-PIN prompt. Pressing it clears the shared askForgot
 * flag first and then runs onForgot.
 */
package com.garreto.blood.shop.counter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.work.testTagsAsIds

/** PIN 忘れの確認ボタン。askForgot を下ろしてから onForgot を呼ぶ。 */
internal class PinLockScreenForgotConfirm(
    private val onForgot: () -> Unit,
    private val askForgot: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The lambda is keyed on onForgot, so a new callback yields a fresh lambda. askForgot is
        // fixed per instance and is read at click time.
        val onClick =
            androidx.compose.runtime.remember(onForgot) {
                {
                    askForgot.value = false
                    onForgot()
                }
            }
        TextButton(
            onClick = onClick,
            modifier = Modifier.testTagsAsIds().testTag("pin_forgot_confirm"),
            content = ComposableSingletonsPinLockKt.lambda_3,
        )
    }
}

/*
 * Renders the confirmation step for withdrawing consent. A dismiss button clears confirm, and an
 * error-coloured button runs HealthConsent.withdraw on the caller's scope. The caller owns busy,
 * error and confirm. While busy is true both buttons are disabled. Error is cleared when a run
 * starts, and on success confirm is cleared.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.account.HealthConsent.Status
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException

@Composable
internal fun FlowRowScope.ConsentWithdrawActions(
    scope: CoroutineScope,
    st: Status,
    confirm: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    TextButton(onClick = { confirm.value = false }, enabled = !busy.value) { Text("") }
    // Busy is set before launching so a repeat tap is disabled at the next recomposition.
    Button(
        onClick = {
            busy.value = true
            error.value = null
            scope.launch {
                // Real cancellation propagates; timeouts are reported like any other failure.
                val result = try {
                    Result.success(HealthConsent.withdraw())
                } catch (e: Throwable) {
                    // TimeoutCancellationException is a subtype of CancellationException, so it
                    // has to be excluded by name to count as a failure.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
                // On failure the confirmation stays open and shows the message.
                result
                    .onSuccess { confirm.value = false }
                    .onFailure { error.value = it.userText() }
                // Reached after either outcome, which re-enables both buttons.
                busy.value = false
            }
        },
        modifier = Modifier.testTag("consent_withdraw_confirm"),
        enabled = !busy.value,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.error,
            contentColor = MaterialTheme.colorScheme.onError,
        ),
    ) { Text(st.text.withdrawButton) }
}

/*
 * Renders the invite dialog's send button, which on click calls CareApi.invite with the current
 * email in the given coroutine scope. It shares busy, errorMsg and email state with its caller:
 * busy disables the button and is handed to ButtonContent, and errorMsg receives the failure text.
 */
package com.garreto.blood.account

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch


@Composable
internal fun InviteDialogButton(
    scope: CoroutineScope,
    onSent: () -> Unit,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    email: MutableState<String>,
) {
    TextButton(
        onClick = {
            scope.launch {
                // busy is set before the network call, and errorMsg is cleared so an earlier
                // failure does not stay visible during a retry.
                busy.value = true
                errorMsg.value = null
                val result: Result<Any> = try {
                    Result.success(CareApi.invite(email.value))
                } catch (e: Throwable) {
                    // Real cancellation propagates; a timeout is reported as a failure.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    // Any other throwable becomes a failure result instead of escaping the
                    // launched coroutine.
                    Result.failure(e)
                }
                result
                    .onSuccess {
                        onSent()
                    }
                    .onFailure { errorMsg.value = it.userText() }
                // busy is reset after either outcome, including after onSent() has run.
                busy.value = false
            }
        },
        enabled = !busy.value && email.value.contains('@'),
    ) {
        // The label is given to tr in English and Bengali.
        ButtonContent(busy.value, tr("Send", "পাঠান"))
    }
}

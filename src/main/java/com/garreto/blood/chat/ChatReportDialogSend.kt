/*
 * Sends a report for one chat message when its button is clicked. The click reads the chosen
 * reason, sets busy, clears error, and launches ChatApi.report in the given scope with the trimmed
 * note. Success calls onDone, and a failure writes a user-facing message into error. The button
 * stays disabled while busy or while no reason is chosen.
 */
package com.garreto.blood.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
fun ChatReportDialogSend(
    scope: CoroutineScope,
    messageId: String,
    onDone: () -> Unit,
    busy: MutableState<Boolean>,
    reason: MutableState<String?>,
    error: MutableState<String?>,
    note: MutableState<String>,
) {
    // The lambda is rebuilt only when scope, messageId or onDone change; the state holders are
    // read through the references captured when it was built.
    TextButton(
        onClick = remember(scope, messageId, onDone) {
            {
                // The reason is read once at click time, so the request sends that value even if
                // the selection changes while it runs.
                val selected = reason.value
                if (selected != null) {
                    busy.value = true
                    error.value = null
                    scope.launch {
                        // A timeout is shown as an error; any other cancellation propagates.
                        val result = try {
                            // A note of "  hi  " is sent as "hi".
                            ChatApi.report(messageId, selected, note.value.trim())
                            Result.success(Unit)
                        } catch (e: Throwable) {
                            // When this rethrows, the lines after it in this coroutine do not run.
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                            Result.failure(e)
                        }
                        result.onSuccess { onDone() }
                        result.exceptionOrNull()?.let { error.value = it.userText() }
                        // Runs after both outcomes, so the button becomes usable again for a
                        // retry.
                        busy.value = false
                    }
                }
            }
        },
        modifier = Modifier.testTag("chat_report_send"),
        enabled = !busy.value && reason.value != null,
    ) {
        ButtonContent(busy.value, tr("Send", "\u09aa\u09be\u09a0\u09be\u09a8"))
    }
}

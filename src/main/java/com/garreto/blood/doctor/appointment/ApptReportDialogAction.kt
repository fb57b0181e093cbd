/*
 * Sends a report for one appointment when called, so an instance can be passed directly as a click
 * handler. It reads pick and more only at send time, so it uses the latest input. It writes the
 * busy and error states that the dialog's other parts read.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

internal class ApptReportDialogAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val appointmentId: String,
    private val pick: MutableState<String>,
    private val more: MutableState<String>,
    private val onDone: () -> Unit
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            busy.value = true; errorMsg.value = null
            runCatching {
                // Blank parts are dropped before joining. For example, pick "Not seen" and more "
                // waited " give "Not seen — waited".
                val detail = listOf(pick.value, more.value.trim())
                    .filter { it.isNotBlank() }.joinToString(" — ")
                OnlineApi.report(appointmentId, detail)
            }
                // Real cancellation propagates; timeouts are reported as errors.
                .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
                .onSuccess { onDone() }
                .onFailure { errorMsg.value = OnlineText.error(it) }
            // This is reached on success and on reported errors, which re-enables the send button.
            busy.value = false
        }
    }
}

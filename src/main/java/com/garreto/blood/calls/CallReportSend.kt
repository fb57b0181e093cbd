/*
 * Sends a call report with the trimmed note, then either calls onDone or writes a user-facing
 * error. Both outcomes clear busy afterwards.
 */
package com.garreto.blood.calls

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

class CallReportSend(
  private val callId: String,
  private val reason: String,
  private val note: MutableState<String>,
  private val onDone: () -> Unit,
  private val error: MutableState<String?>,
  private val busy: MutableState<Boolean>,
) {
  suspend fun run() {
    // failure holds the thrown exception, or null on success, so the outcome is handled outside
    // the try.
    val failure = try {
      CallsApi.report(callId, reason, note.value.trim())
      null
    } catch (e: Throwable) {
      // Cancellation propagates; timeouts are shown as errors.
      if (e is CancellationException && e !is TimeoutCancellationException) throw e
      e
    }
    if (failure == null) {
      onDone()
    } else {
      error.value = failure.userText()
    }
    busy.value = false
  }
}

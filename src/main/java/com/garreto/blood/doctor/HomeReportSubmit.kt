/*
 * Submits a report by setting busy, passing the trimmed reason to onSubmit, and storing any
 * failure as user-facing text for the form's error line.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun homeReportSubmit(
    busyDelegate: MutableState<Boolean>,
    onSubmit: suspend (String) -> Unit,
    reasonDelegate: MutableState<String>,
    errorMsgDelegate: MutableState<String>,
) {
  var busy by busyDelegate
  val reason by reasonDelegate
  var errorMsg by errorMsgDelegate
  busy = true
  try {
    // Only the surrounding whitespace is removed, so "  late " is sent as "late". An empty reason
    // is still passed on.
    onSubmit(reason.trim())
  } catch (e: Throwable) {
    // Real cancellations propagate; timeouts are reported like any other failure.
    if (e is CancellationException && e !is TimeoutCancellationException) throw e
    errorMsg = userText(e)
  }
  // This runs after success or a handled failure. It is skipped when a cancellation is rethrown.
  busy = false
}

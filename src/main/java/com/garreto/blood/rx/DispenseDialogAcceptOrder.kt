package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun dispenseDialogAcceptOrder(
  busy: MutableState<Boolean>,
  errorMsg: MutableState<String?>,
  order: PharmOrder,
  reason: String,
  missing: List<MedStat>,
  onAccepted: () -> Unit,
  cancelling: MutableState<Boolean>,
) {
  // busy stays true until the request finishes either way.
  busy.value = true
  errorMsg.value = null
  runCatching {
    // missing carries each missing stat's i and is empty when nothing is missing.
    RxNet.orderUpdate(
      id = order.id,
      status = "cancelled",
      reason = reason,
      missing = missing.map { stat: MedStat -> stat.i },
    )
  }.onFailure { err ->
    // Coroutine cancellation propagates; timeouts are reported like other errors.
    if (err is CancellationException && err !is TimeoutCancellationException) throw err
  }.onSuccess {
    // Success leaves cancel mode before notifying the caller.
    cancelling.value = false
    onAccepted()
  }.onFailure { err ->
    errorMsg.value = err.userText()
    // Failure also leaves cancel mode and keeps the error for display.
    cancelling.value = false
  }
  // Not reached when a coroutine cancellation is rethrown.
  busy.value = false
}

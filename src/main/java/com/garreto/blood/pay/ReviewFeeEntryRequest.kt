/*
 * Runs the fee-review start call for a lab order, updating the caller's busy and error state and
 * navigating with the result on success.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun reviewFeeRequest(
  busy: MutableState<Boolean>,
  errorMsg: MutableState<String?>,
  labOrderId: String,
  asUid: String
) {
  busy.value = true
  // Clears any earlier message so only this attempt's error shows.
  errorMsg.value = null
  runCatching { PayApi.reviewStart(labOrderId, asUid) }
    // Cancellation propagates; timeouts are reported like any other error.
    .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
    .onSuccess { PayNav.open(it, asUid) }
    .onFailure { errorMsg.value = PayText.error(it) }
  // Reached after navigation or a reported error.
  busy.value = false
}

/*
 * Starts payment of an invoice's due amount. It marks the work busy, clears the old error and
 * calls PayApi.dueStart. It then opens the result through PayNav or shows a PayText error.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableState
import com.garreto.blood.invoice.Invoice
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun payDueRequest(
    busyState: MutableState<Boolean>,
    errorMsgState: MutableState<String?>,
    invoice: Invoice,
    asUid: String?,
) {
    busyState.value = true; errorMsgState.value = null
    // Cancellation is rethrown; timeouts are reported like any other failure
    val result = try {
        Result.success(PayApi.dueStart(invoice.id, asUid))
    } catch (e: Throwable) {
        // TimeoutCancellationException is a subtype of CancellationException, so it has to be
        // excluded explicitly to reach the failure path.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess { PayNav.open(it, asUid) }
        .onFailure { errorMsgState.value = PayText.error(it) }
    busyState.value = false
}

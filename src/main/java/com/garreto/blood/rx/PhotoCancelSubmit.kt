/*
 * Marks an order cancelled with a reason through the network layer, setting busy and error state
 * around the call.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

import org.json.JSONObject

/** Submit cancelling an order. */
internal suspend fun photoCancelSubmit(
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    order: PharmOrder,
    reason: String,
    onDone: () -> Unit,
    cancelling: MutableState<Boolean>,
) {
    busy.value = true
    // Clearing the old error first keeps a previous failure's message from showing during this
    // attempt.
    errorMsg.value = null
    // Cancellation propagates; timeouts are reported like any other failure.
    val r = try {
        Result.success(RxNet.orderUpdate(order.id, "cancelled", reason))
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure<JSONObject>(e)
    }
    // Both outcomes close the cancelling state; only success calls onDone, and only failure sets
    // the error message.
    if (r.isSuccess) {
        cancelling.value = false
        onDone()
    }
    r.exceptionOrNull()?.let {
        errorMsg.value = it.userText()
        cancelling.value = false
    }
    busy.value = false
}

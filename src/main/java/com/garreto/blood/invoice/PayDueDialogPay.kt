/*
 * Submits a due payment through InvoiceApi.pay while driving the dialog's busy and error state. It
 * passes the returned Invoice to onDone on success, or puts a user-facing message into errorMsg on
 * failure.
 */
package com.garreto.blood.invoice

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

suspend fun CoroutineScope.payDueDialogPay(
    onDone: (Invoice) -> Unit,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    inv: Invoice,
    v: Double,
    method: MutableState<String>,
    ref: MutableState<String>,
) {
    // Clears any earlier error before the call, so an old message is not shown during a retry.
    busy.value = true; errorMsg.value = null
    try {
        Result.success(InvoiceApi.pay(inv.id, v, method.value, ref.value))
    } catch (e: Throwable) {
        // Timeouts are reported as failures; any other cancellation propagates.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }.onSuccess { onDone(it) }.onFailure { errorMsg.value = it.userText() }
    // Runs after success or a reported failure; when a cancellation is rethrown, this line is not
    // reached.
    busy.value = false
}

/*
 * Calls InvoiceApi.void and reports the outcome through callbacks: setBusy brackets the call,
 * setError is cleared first and later holds the failure's user text, and onDone receives the
 * returned invoice. Cancellation other than timeout is rethrown before setBusy(false) runs.
 */
package com.garreto.blood.invoice

import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun voidInvoice(
    inv: Invoice,
    reason: String,
    newPaid: Double?,
    backMethod: String,
    note: String,
    onDone: (Invoice) -> Unit,
    setBusy: (Boolean) -> Unit,
    setError: (String?) -> Unit,
) {
    setBusy(true); setError(null)
    val result = try {
        // A null newPaid, or one of 0.004 or less, is sent as null. For example, 0.003 becomes
        // null, while 0.01 is passed through.
        Result.success(InvoiceApi.void(inv.id, reason, note,
            if ((newPaid ?: 0.0) > 0.004) newPaid else null,
            backMethod))
    } catch (e: Throwable) {
        // Real cancellation propagates; timeouts are reported like other failures.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result.onSuccess(onDone).onFailure { setError(it.userText()) }
    setBusy(false)
}

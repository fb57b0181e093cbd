package com.garreto.blood.invoice

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

// Sends the overcharge report; a paid amount is only passed when it is above zero.
// Cancellation is rethrown, timeouts and other failures end up in the error message.
internal suspend fun overchargeDialogSend(
    inv: Invoice,
    busy: MutableState<Boolean>,
    msg: MutableState<String?>,
    paid: Double?,
    note: MutableState<String>,
    close: () -> Unit,
) {
    busy.value = true; msg.value = null
    val r = try {
        // A paid amount that is null, zero or negative is sent as null.
        InvoiceApi.reportOvercharge(inv, if (paid != null && paid > 0) paid else null, note.value)
        Result.success(Unit)
    } catch (e: Throwable) {
        // TimeoutCancellationException is a CancellationException too; only real cancellation is
        // rethrown, while a timeout is shown as an error.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // The dialog closes only on success; a failure keeps it open with the message.
    if (r.isSuccess) close()
    r.exceptionOrNull()?.let { msg.value = it.userText() }
    busy.value = false
}

package com.garreto.blood.lab

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import com.garreto.blood.rx.LabOrder
import com.garreto.blood.rx.RxNet
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Declines a home visit with the trimmed note as the reason and calls [onDone] on success;
 *  on failure the error text is shown instead. Cancellation other than a timeout is rethrown. */
internal suspend fun sendDecline(
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    order: LabOrder,
    note: MutableState<String>,
    onDone: () -> Unit,
) {
    // Clear the old error first so a previous failure message does not stay next to a new attempt.
    busy.value = true; errorMsg.value = null
    val result = try {
        Result.success(RxNet.homeDecline(order.id, note.value.trim()))
    } catch (t: Throwable) {
        // A timeout is shown like any other failure. Other cancellation propagates so the
        // coroutine stops.
        if (t is CancellationException && t !is TimeoutCancellationException) throw t
        Result.failure(t)
    }
    result.onSuccess { onDone() }
    result.exceptionOrNull()?.let { errorMsg.value = it.userText() }
    busy.value = false
}

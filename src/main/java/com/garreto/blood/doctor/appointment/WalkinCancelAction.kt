/*
 * Cancels one walk-in row through QueueApi, with busy holding the key while it runs. Success
 * clears removing and bumps reload; a timeout or other failure stores the error's userText in
 * errorMsg.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

private suspend fun walkinCancelAction(
    key: String,
    busy: MutableState<String?>,
    errorMsg: MutableState<String?>,
    doctorUid: String,
    row: QueueRow,
    removing: MutableState<String?>,
    reload: MutableIntState,
) {
    busy.value = key
    errorMsg.value = null
    // Timeouts become failures here; other cancellations propagate.
    val result = try {
        QueueApi.walkinCancel(doctorUid, row.id)
        Result.success(Unit)
    } catch (e: Throwable) {
        // Rethrowing exits before busy is reset, so busy keeps the key.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result.onSuccess {
        removing.value = null
        reload.value++
    }.onFailure { e ->
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        errorMsg.value = e.userText()
    }
    // Runs after success or a stored failure.
    busy.value = null
}

package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

private fun setBusy(s: MutableState<Boolean>, v: Boolean) {
    s.value = v
}

private fun setError(s: MutableState<String?>, v: String?) {
    s.value = v
}

private fun setRemoving(s: MutableState<OffDevRow?>, v: OffDevRow?) {
    s.value = v
}

/**
 * Runs [onRemove] for [row] while [busy] is set; clears [removing] on success and
 * puts a readable message into [err] on failure. Cancellation is rethrown.
 */
internal suspend fun removeOfflineDevice(
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    onRemove: suspend (OffDevRow) -> Unit,
    row: OffDevRow,
    removing: MutableState<OffDevRow?>,
) {
    setBusy(busy, true)
    setError(err, null)
    val result = try {
        onRemove(row)
        Result.success(Unit)
    } catch (e: Throwable) {
        // Cancellation other than a timeout leaves here, before removing, err or busy change.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    if (result.isSuccess) {
        // Only success clears removing; a failed remove keeps its target.
        setRemoving(removing, null)
    }
    val e = result.exceptionOrNull()
    if (e != null) {
        // A timeout is a CancellationException too, but it is shown in err like any other failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        setError(err, userText(e))
    }
    setBusy(busy, false)
}

package com.garreto.blood.listings

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Runs one reply report through [onReport]: any failure shows its error in [err]; [busy] is
 * cleared afterwards. Cancellation other than a timeout is rethrown.
 */
suspend fun runReport(
    onReport: suspend (String) -> Unit,
    r: String,
    err: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    val result = try {
        onReport(r)
        Result.success(Unit)
    } catch (e: Throwable) {
        // Timeouts are reported like other failures. Any other cancellation is rethrown, which
        // skips the busy reset.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // Success leaves [err] as it was.
    result.onFailure { e -> err.value = e.userText() }
    busy.value = false
}

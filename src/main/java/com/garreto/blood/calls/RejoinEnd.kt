package com.garreto.blood.calls

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/** End the call server-side, ignoring failures. */
internal suspend fun rejoinEnd(state: CallState) {
    try {
        // Only cancellation escapes, so callers need no error handling.
        CallsApi.end(state.callId)
    } catch (e: Throwable) {
        // Real cancellation propagates; a timeout counts as an ordinary failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
    }
}

package com.garreto.blood.calls

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/** Ask the server to cancel the call; failures other than cancellation are ignored. */
internal suspend fun cancelCall(state: CallState) {
    try {
        CallsApi.cancel(state.callId)
    } catch (e: Throwable) {
        // Timeouts are swallowed with other errors; only true cancellation escapes.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
    }
}

package com.garreto.blood.calls

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/** Tell the server the call ended; failures other than cancellation are ignored. */
internal suspend fun endCall(state: CallState) {
    try {
        CallsApi.end(state.callId)
    } catch (e: Throwable) {
        // Timeouts are swallowed with other errors; only true cancellation escapes.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
    }
}

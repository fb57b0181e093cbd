package com.garreto.blood.calls

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay

/** Back off, fetch a fresh join and reconnect — unless the call moved on; without a join, try again. */
internal suspend fun rejoinDelayed(tries: Int, state: CallState) {
    // The backoff grows linearly: tries = 3 waits 3 s.
    delay(1000L * tries)
    val fresh = try {
        CallManager.freshJoin(state)
    } catch (e: Throwable) {
        // Real cancellation propagates; a timeout counts as an ordinary failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    }
    // State is re-read after the fetch, because the call may have ended during the wait and fetch.
    val now = CallManager._state.value
    if (!now.live || now.callId != state.callId) return
    // A missing join loops back through rejoin(). Otherwise the call reconnects with the current
    // camera setting.
    if (fresh == null) CallManager.rejoin() else CallManager.connect(fresh, now.camOn, reconnect = true)
}

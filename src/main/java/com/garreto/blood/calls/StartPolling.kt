package com.garreto.blood.calls

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Polls the call status while ringing, faster for outgoing calls.
private suspend fun CoroutineScope.startPolling(snap: CallState, id: String) {
    while (isActive) {
        // Outgoing calls check every 2 s, incoming every 3 s.
        delay(if (snap.phase == CallPhase.OUTGOING) 2_000 else 3_000)
        val value = CallManager._state.value
        // A changed call or phase ends polling.
        if (value.callId != id || value.phase != snap.phase) return
        // Ringing longer than 55 s counts as missed.
        if (CallManager.now() - CallManager.ringingSince > 55_000) {
            // An outgoing call also cancels the ring on the server.
            if (value.outgoing) {
                // A failed cancel still lets the call be marked missed.
                runCatching { CallsApi.cancel(id) }
                    .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            }
            CallManager.dispatch(CallEvent.Server("missed"))
            break
        }
        // A failed request waits for the next round, where the 55 s limit still applies.
        val status = runCatching { CallsApi.status(id) }
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .getOrNull() ?: continue
        // Drop the result if another call took over during the request.
        if (CallManager._state.value.callId == id) {
            CallManager.dispatch(CallEvent.Server(status.state))
            CallManager.applyVideoFlag(status)
        }
    }
}

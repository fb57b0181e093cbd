package com.garreto.blood.calls

import android.Manifest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Checks the call status every 30 s while the call is live. Exits with the call.
private suspend fun CoroutineScope.startPing(id: String) {
    while (isActive) {
        delay(30_000)
        // Stop once the call ends or a different call has replaced it.
        if (!CallManager._state.value.live || CallManager._state.value.callId != id) break
        // A failed request skips this round; real cancellation, not timeout, is rethrown.
        val status = runCatching { CallsApi.status(id) }
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .getOrNull() ?: continue
        // Checked again because the call may have changed during the request.
        if (CallManager._state.value.callId != id) break
        CallManager.dispatch(CallEvent.Server(status.state))
        status.peer?.let { CallManager.dispatch(CallEvent.PeerInfo(it)) }
        CallManager.applyVideoFlag(status)
        // The server reports video while we are still on voice: join the video upgrade.
        val s = CallManager._state.value
        if (s.live && !s.video && status.video) {
            // A null join result means no upgrade this round.
            status.join(id)?.let {
                // The flag is true only when an upgrade is pending and CAMERA is granted.
                CallManager.applyUpgrade(
                    it,
                    s.upgradePending && CallManager.has(Manifest.permission.CAMERA),
                )
            }
        }
    }
}

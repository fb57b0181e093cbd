package com.garreto.blood.calls

import io.livekit.android.room.Room

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay

/**
 * After a grace period, if this room is still the current one, has no remote
 * participants left and the same call is still live, report the peer as gone
 * and end the call server-side. Failures of the end request are ignored.
 */
internal suspend fun roomPeerLeftGuard(room: Room, state: CallState) {
    // A 12 s grace period gives a briefly dropped peer time to rejoin before the call is ended.
    delay(12_000L)
    val fresh = CallManager._state.value
    // Compared by reference, so a guard from a replaced room does nothing.
    if (CallManager.room !== room) return
    if (room.remoteParticipants.isNotEmpty()) return
    if (!fresh.live || fresh.callId != state.callId) return
    // The peer is marked gone before the end request, so this holds even if the request fails.
    CallManager.dispatch(CallEvent.PeerLeft)
    try {
        CallsApi.end(state.callId)
    } catch (e: Throwable) {
        // Real cancellation propagates; a timeout counts as an ordinary failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
    }
}

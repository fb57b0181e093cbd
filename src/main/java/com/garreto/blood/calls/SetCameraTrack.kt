/*
 * Toggles the local camera, ignoring failures and timeouts but rethrowing any other cancellation
 * so the caller's coroutine can still be stopped.
 */
package com.garreto.blood.calls

import io.livekit.android.room.Room
import io.livekit.android.room.track.Track
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

private suspend fun setCameraTrack(room: Room, on: Boolean) {
    runCatching { room.localParticipant.setCameraEnabled(on) }
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
    // Runs even after a failed toggle.
    CallManager.refreshLocalVideo(room)
}

/*
 * Toggles the local microphone, dropping errors and timeouts but rethrowing any other
 * cancellation; unlike the camera toggle, nothing is refreshed afterward.
 */
package com.garreto.blood.calls

import io.livekit.android.room.Room
import io.livekit.android.room.track.Track
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

private suspend fun setMicTrack(room: Room, on: Boolean) {
    runCatching { room.localParticipant.setMicrophoneEnabled(on) }
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
}

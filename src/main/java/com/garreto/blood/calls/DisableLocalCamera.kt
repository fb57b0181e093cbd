/*
 * Turns off the room's local camera and then clears CallManager.localVideo.
 */
package com.garreto.blood.calls

import io.livekit.android.room.Room
import io.livekit.android.room.track.Track

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun disableLocalCam(room: Room) {
    try {
        room.localParticipant.setCameraEnabled(false)
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        // Other failures are ignored.
    }
    // Reached after success, a timeout or any other non-cancellation failure.
    CallManager.localVideo.value = null
}

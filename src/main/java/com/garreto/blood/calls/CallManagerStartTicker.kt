package com.garreto.blood.calls

import io.livekit.android.room.track.Track
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Once a second while the call is live: if the link has been poor for 8 s with the camera on,
 * turns the camera off and falls back to audio.
 */
internal suspend fun CoroutineScope.runTicker() {
    while (isActive) {
        delay(1_000)
        val s = CallManager._state.value
        // The loop ends for good once the call is no longer live. It does not wait for the next
        // tick.
        if (!s.live) return
        val since = CallManager.poorSince ?: continue
        if (!s.camOn || CallManager.now() - since < 8_000) continue
        val r = CallManager.room
        if (r != null) {
            try {
                r.localParticipant.setCameraEnabled(false)
            } catch (t: Throwable) {
                // Cancellation is rethrown so the ticker still stops. A timeout or any other
                // failure to turn the camera off is swallowed, and the audio fallback still
                // happens.
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
            }
            CallManager.localVideo.value = null
        }
        CallManager.dispatch(CallEvent.AudioFallback)
    }
}

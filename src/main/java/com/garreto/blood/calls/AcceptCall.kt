package com.garreto.blood.calls

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/** Accept an inbound call and connect. On failure surface it as a call error. */
internal suspend fun acceptCall(callId: String, asVideo: Boolean, withCam: Boolean) {
    // Cancellation propagates; timeouts and other errors become a failed result.
    val result = try {
        // TimeoutCancellationException subclasses CancellationException, so timeouts are excluded
        // from the rethrow and reported as failures.
        Result.success(CallsApi.accept(callId, asVideo))
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess { join ->
            if (CallManager.state.value.callId == callId &&
                CallManager.state.value.phase == CallPhase.CONNECTING
            ) {
                CallManager.dispatch(CallEvent.Joined(join))
                // Server resolved to audio — honour it.
                if (join.video == false) CallManager.dispatch(CallEvent.Downgraded)
                // A null join.video counts as video allowed; only an explicit false withholds the
                // camera.
                CallManager.connect(join, asVideo && withCam && join.video != false)
            }
        }
        .onFailure { CallManager.fail(it, false) }
}

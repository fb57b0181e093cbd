package com.garreto.blood.calls

import android.Manifest

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/**
 * Fetch the call's status and, if the server reports video while this call is
 * still current and not yet video, apply the upgrade with the join payload.
 */
internal suspend fun upgradedJoinCheck(callId: String) {
    val status = try {
        CallsApi.status(callId)
    } catch (e: Throwable) {
        // Real cancellation propagates; a timeout counts as an ordinary failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    } ?: return
    // Without a join payload there is nothing to apply, even if the server reports video.
    val join = status.join(callId) ?: return
    if (!status.video) return
    // Skips calls that were replaced or are already video, so the upgrade applies only once.
    if (CallManager._state.value.callId != callId || CallManager._state.value.video) return
    CallManager.applyUpgrade(join, CallManager.has(Manifest.permission.CAMERA))
}

/*
 * Answers the peer's audio-to-video offer: on accept, the server's join result is applied only
 * while the same call is still current, and errors go to CallManager.upgradeError; on decline,
 * errors other than cancellation are dropped.
 */
package com.garreto.blood.calls

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/** Accept or decline the peer's audio→video upgrade offer. */
internal suspend fun answerUpgrade(accept: Boolean, state: CallState, withCam: Boolean) {
    if (accept) {
        val result = try {
            Result.success(CallsApi.upgradeAccept(state.callId))
        } catch (e: Throwable) {
            // TimeoutCancellationException is a CancellationException, so it is kept as a failure
            // here, while any other cancellation is rethrown.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { join ->
                if (CallManager.state.value.callId == state.callId) CallManager.applyUpgrade(join, withCam)
            }
            .onFailure { CallManager.upgradeError.value = CallErrors.message(CallErrors.of(it), userText(it, CallErrors.message(CallErrors.of(it)))) }
    } else {
        try {
            CallsApi.upgradeDecline(state.callId)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }
}

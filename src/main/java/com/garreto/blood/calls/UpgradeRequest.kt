package com.garreto.blood.calls

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/**
 * Ask the server to upgrade the call to video. If the server answers true the
 * upgrade is adopted right away, otherwise the request is recorded as sent.
 * Failures are shown through [CallManager.upgradeError].
 */
internal suspend fun upgradeRequest(state: CallState) {
    val result = try {
        // The Result keeps the handling below outside the catch, so its own exceptions are not
        // treated as request failures.
        Result.success(CallsApi.upgrade(state.callId))
    } catch (e: Throwable) {
        // Real cancellation propagates; a timeout counts as an ordinary failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess { already ->
            if (CallManager._state.value.callId != state.callId) return@onSuccess
            if (already) CallManager.onUpgraded(state.callId)
            else CallManager.dispatch(CallEvent.UpgradeSent)
        }
        .onFailure {
            // Unlike success, failure is published without checking that the call is still
            // current.
            CallManager.upgradeError.value =
                CallErrors.message(CallErrors.of(it), userText(it, CallErrors.message(CallErrors.of(it))))
        }
}

package com.garreto.blood.calls

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/** Fetch the caller's details for an incoming call and publish them if it is still the current call. */
internal suspend fun incomingStatusCheck(callId: String) {
    val s = try {
        CallsApi.status(callId)
    } catch (e: Throwable) {
        // Real cancellation propagates; a timeout counts as an ordinary failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    } ?: return
    // The fetch can outlast the call, so details are published only if no newer call has replaced
    // it.
    if (CallManager._state.value.callId == callId) CallManager.dispatch(CallEvent.Details(s.ctx, s.refId, s.peer))
}

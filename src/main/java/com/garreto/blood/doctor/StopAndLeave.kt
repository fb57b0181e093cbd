/*
 * Calls SafetyApi.leave for one uid and records the outcome in the caller's state. On success it
 * clears the pending stop and bumps the reload counter, and on failure it stores user-facing text.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun stopAndLeave(uid: String,
    stoppingState: MutableState<Pair<String, String>?>, reloadState: MutableIntState,
    stopErrState: MutableState<String?>, stopBusyState: MutableState<Boolean>) {
        val result = try {
            SafetyApi.leave(uid)
            Result.success(Unit)
        } catch (e: Throwable) {
            // Cancellation propagates; a timeout is reported like any other failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { stoppingState.value = null; reloadState.intValue++ }
            .onFailure { stopErrState.value = userText(it) }
        // This line is skipped when cancellation is rethrown, so the busy flag then stays set.
        stopBusyState.value = false
}

/*
 * Toggles today's away status through HomeBookApi and writes the outcome into Compose state: the
 * away flag on success, a user-facing error on failure, and then the busy flag is cleared.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun loadAway(
    on: Boolean,
    away: MutableState<Boolean?>,
    awayErr: MutableState<String?>,
    awayBusy: MutableState<Boolean>,
) {
    val outcome = try {
        // Requests the opposite of the current flag, so on = true sends false.
        Result.success(HomeBookApi.todaySet(!on))
    } catch (e: Throwable) {
        // Timeouts count as failures; any other cancellation propagates.
        if (e is CancellationException && e !is TimeoutCancellationException) {
            throw e
        }
        Result.failure(e)
    }
    outcome.onSuccess { awayDay -> away.value = awayDay != null }
    outcome.onFailure { awayErr.value = it.userText() }
    awayBusy.value = false
}

/*
 * Removes a unit's day-off range through DayRangesApi and reports the outcome into Compose state.
 * Success calls done, failure writes a readable message to err, and busy is cleared after either
 * outcome.
 */
package com.garreto.blood.work.settings

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import com.garreto.blood.work.WorkUnit
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun bankDayOffLineRemove(
    u: WorkUnit,
    done: () -> Unit,
    err: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    // Cancellation is passed on, except for timeouts, which count as failures.
    val r = try {
        // Any throw from this call becomes a failed Result, apart from the rethrown cancellations.
        DayRangesApi.remove("bloodbank", u.id, false, null)
        Result.success(Unit)
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    if (r.isSuccess) done()
    // Only a failure writes err, so a success leaves any earlier message in place.
    r.exceptionOrNull()?.let { err.value = userText(it) }
    busy.value = false
}

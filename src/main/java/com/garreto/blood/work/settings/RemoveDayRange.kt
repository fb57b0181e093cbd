/*
 * Deletes a day range through DayRangesApi and writes the outcome into the caller's Compose state:
 * success clears removing, sets a removed message, increments retry and calls onChanged, while
 * failure stores the error's user text in actionError. busy goes false on either outcome, but a
 * non-timeout cancellation is rethrown first and leaves it unchanged.
 */
package com.garreto.blood.work.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

suspend fun removeDayRange(
kind: String,
bizId: String,
special: Boolean,
range: DayRange,
onChanged: () -> Unit,
removing: MutableState<DayRange?>,
done: MutableState<String?>,
retry: MutableIntState,
actionError: MutableState<String?>,
busy: MutableState<Boolean>
) {
    val result = try {
        DayRangesApi.remove(kind, bizId, special, range.id)
        Result.success(Unit)
    } catch (error: Throwable) {
        // Timeouts are reported to the user; other cancellations propagate.
        if (error is CancellationException && error !is TimeoutCancellationException) throw error
        Result.failure(error)
    }
    if (result.isSuccess) {
        removing.value = null
        done.value = DayRangeText.removed()
        retry.intValue = retry.intValue + 1
        onChanged(
        )
    }
    result.exceptionOrNull()?.let { error ->
        actionError.value = error.userText()
    }
    busy.value = false
}

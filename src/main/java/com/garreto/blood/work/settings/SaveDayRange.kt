/*
 * Creates or updates a day range through DayRangesApi, following the same flow as removeDayRange:
 * success clears editing, sets a saved message, increments retry and calls onChanged, while
 * failure stores the error's user text in actionError. busy goes false on either outcome, but a
 * non-timeout cancellation is rethrown first and leaves it unchanged.
 */
package com.garreto.blood.work.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

suspend fun saveDayRange(
kind: String,
bizId: String,
special: Boolean,
range: DayRange,
from: Long,
to: Long,
note: String,
open24: Boolean,
openAt: String,
closeAt: String,
onChanged: () -> Unit,
editing: MutableState<DayRange?>,
done: MutableState<String?>,
retry: MutableIntState,
actionError: MutableState<String?>,
busy: MutableState<Boolean>
) {
    val result = try {
        DayRangesApi.set(
            kind,
            bizId,
            special,
            range.id.ifBlank { null },
            from,
            to,
            note,
            open24,
            openAt,
            closeAt
        )
        Result.success(Unit)
    } catch (error: Throwable) {
        // Timeouts are reported to the user; other cancellations propagate.
        if (error is CancellationException && error !is TimeoutCancellationException) throw error
        Result.failure(error)
    }
    if (result.isSuccess) {
        editing.value = null
        done.value = DayRangeText.saved()
        retry.intValue = retry.intValue + 1
        onChanged(
        )
    }
    result.exceptionOrNull()?.let { error ->
        actionError.value = error.userText()
    }
    busy.value = false
}

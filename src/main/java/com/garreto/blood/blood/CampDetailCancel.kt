/*
 * Cancels a camp through CampsApi and reports the outcome through shared Compose state. Success
 * closes the confirmation and calls onChanged. Failure closes it and puts a readable message in
 * err.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Отмена кампании */
internal suspend fun campDetailCancel(
    camp: Camp,
    onChanged: () -> Unit,
    asking: MutableState<Boolean>,
    err: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    runCatching { CampsApi.cancel(camp.id) }
        // отмену корутины пробрасываем, таймаут считается ошибкой
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        .onSuccess { asking.value = false; onChanged() }
        .onFailure { asking.value = false; err.value = it.userText() }
    // Reached after success or an ordinary failure, so busy drops and both dialog buttons are
    // enabled again.
    busy.value = false
}

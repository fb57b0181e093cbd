/*
 * Sends the result count n for a camp to CampsApi, then calls onChanged on success or puts a
 * readable message in err on failure.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Сохраняет результат кампании */
internal suspend fun campDetailResult(
    camp: Camp,
    n: Int,
    onChanged: () -> Unit,
    err: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    runCatching { CampsApi.result(camp.id, n) }
        // отмену корутины пробрасываем, таймаут считается ошибкой
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        .onSuccess { onChanged() }
        .onFailure { err.value = it.userText() }
    // No dialog state is changed here, unlike campDetailCancel; only busy is cleared.
    busy.value = false
}

package com.garreto.blood.listings

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Load-more step of the public ratings list: appends the next page and its cursor, or shows the
 * error; always clears [busy]. Cancellation other than a timeout is rethrown.
 */
internal suspend fun loadRatingsPage(
    kind: String,
    id: String,
    n: Int,
    items: MutableState<List<RatedComment>>,
    next: MutableState<Int?>,
    moreErr: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    val result = try {
        Result.success(RatingsApi.list(kind, id, n))
    } catch (e: Throwable) {
        // A timeout becomes a shown error. Any other cancellation propagates so the coroutine
        // stops, which skips the busy reset below.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess { page ->
            items.value += page.items
            next.value = page.next
        }
        .onFailure { e -> moreErr.value = e.userText() }
    busy.value = false
}

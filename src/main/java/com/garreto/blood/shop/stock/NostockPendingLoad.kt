package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Loads the page after [last] and appends lines not already shown; a failure goes to [errorMsg]. */
internal suspend fun nostockPendingLoad(
    loadingMore: MutableState<Boolean>,
    last: Long,
    d: NostockPending,
    data: MutableState<NostockPending?>,
    errorMsg: MutableState<String?>,
) {
    loadingMore.value = true
    // Cancellation propagates; timeouts are reported like any other error.
    val result = try {
        Result.success(NostockApi.pending(last))
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess { next ->
            data.value = d.copy(items = d.items + next.items.filter { n ->
                d.items.none { it.saleId == n.saleId && it.idx == n.idx }
            }, more = next.more)
        }
        .onFailure { errorMsg.value = it.userText() }
    // Cleared after both success and failure.
    loadingMore.value = false
}

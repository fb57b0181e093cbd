/*
 * Draws a "Load more" button that fetches the next page in the given coroutine scope and appends
 * it to shared list state. The cursor is createdAt of the last listed entry. Fetched entries whose
 * ids are already listed are dropped, and hasMore is set from the size of the fetched page. While
 * a load runs, loadingMore disables the button. With an empty list, last() throws inside the try,
 * so the load counts as failed and nothing changes.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

internal class LoadMoreItem(
    private val scope: CoroutineScope,
    private val load: suspend (Long) -> List<Question>,
    private val loadingMore: MutableState<Boolean>,
    private val list: MutableState<List<Question>>,
    private val hasMore: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        TextButton(
            onClick = remember(scope, load) {
                {
                    scope.launch {
                        // Set before the suspending call, so the button is disabled for the whole
                        // fetch.
                        loadingMore.value = true
                        val result = try {
                            Result.success(load(list.value.last().createdAt))
                        } catch (e: Throwable) {
                            // Cancellation propagates; a timeout counts as a failed load
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                            // Timeouts and other errors end here, leaving the list and hasMore
                            // untouched.
                            Result.failure(e)
                        }
                        result.onSuccess { more ->
                            val existing = list.value.map { it.id }.toSet()
                            list.value = list.value + more.filterNot { it.id in existing }
                            // Uses the raw page size, duplicates included. A full page of 30
                            // already-listed questions still keeps hasMore true.
                            hasMore.value = more.size >= 30
                        }
                        // Reached after both success and failure, which re-enables the button.
                        loadingMore.value = false
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loadingMore.value,
            content = {
                Text(tr("Load more", "আরও দেখুন"))
            },
        )
    }
}

/**
 * Same flow as LoadMoreItem for tips. A failed load becomes null and is skipped, and the click
 * lambda is not remembered.
 */
internal class TipLoadMoreItem(
    private val scope: CoroutineScope,
    private val load: suspend (Long) -> List<Tip>,
    private val loadingMore: MutableState<Boolean>,
    private val list: MutableState<List<Tip>>,
    private val hasMore: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        TextButton(
            onClick = {
                scope.launch {
                    loadingMore.value = true
                    // Loads the page after the oldest listed tip; failures other than cancellation are dropped.
                    val x = try {
                        val cursor = list.value.last().createdAt
                        load(cursor)
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        null
                    }
                    if (x != null) {
                        val seen = list.value.map { tip: Tip -> tip.id }.toSet()
                        val fresh = x.filter { tip: Tip -> tip.id !in seen }
                        list.value = list.value.plus(fresh)
                        // As with questions, duplicates count toward the 30 that keeps hasMore
                        // true.
                        hasMore.value = x.size >= 30
                    }
                    loadingMore.value = false
                }
            },
            modifier = Modifier.fillMaxWidth(1f),
            enabled = !loadingMore.value,
            content = { Text("Load more") },
        )
    }
}

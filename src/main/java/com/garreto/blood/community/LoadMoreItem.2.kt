package com.garreto.blood.community

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

internal class LoadMoreItem(
    private val scope: CoroutineScope,
    private val load: suspend (Long) -> List<Tip>,
    private val loadingMore: MutableState<Boolean>,
    private val list: MutableState<List<Tip>>,
    private val hasMore: MutableState<Boolean>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        TextButton(
            onClick = {
                scope.launch {
                    loadingMore.value = true
                    // Loads the page after the oldest listed tip; failures other than cancellation are dropped.
                    val x = try {
                        // On an empty list last() throws, and the catch below turns that into a
                        // skipped load.
                        val cursor = list.value.last().createdAt
                        load(cursor)
                    } catch (e: Throwable) {
                        // Timeouts count as ordinary failures; any other cancellation is rethrown
                        // so the coroutine stops.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        null
                    }
                    if (x != null) {
                        // Tips already listed are dropped by id, so a page that overlaps at the
                        // cursor adds no duplicates.
                        val seen = list.value.map { tip: Tip -> tip.id }.toSet()
                        val fresh = x.filter { tip: Tip -> tip.id !in seen }
                        list.value = list.value.plus(fresh)
                        // This is judged on the raw page size before filtering: 30 or more means
                        // another page may exist.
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

/*
 * Renders an older-moves action that fetches the next page of stock moves and appends it to the
 * shown list. Shared mutable states carry the paging offset, kind filter, accumulated items, busy
 * flag and error text. A click reads the offset and filter and writes the other states.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.R
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

private class MoreButtonContent(
    private val next: MutableState<Number?>,
    private val scope: CoroutineScope,
    private val kind: MutableState<String>,
    private val items: MutableState<List<StockMove>?>,
    private val loadingMore: MutableState<Boolean>,
    private val err: MutableState<String?>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Nothing is drawn while there is no next offset. The offset captured here is the one a
        // later click sends.
        val off = next.value?.toInt() ?: return
        SmallAction(
            text = LabStockText.older(),
            icon = R.drawable.ic_history,
            onClick = {
                scope.launch {
                    loadingMore.value = true
                    // Success and failure are wrapped in one Result so they are handled on one
                    // path. An empty kind is sent as null.
                    val result = try {
                        Result.success(
                            LabStockNet.moves(
                                offset = off,
                                kind = kind.value.ifEmpty { null },
                            )
                        )
                    } catch (e: Throwable) {
                        // Timeouts are shown as errors; any other cancellation propagates.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        Result.failure(e)
                    }
                    // Appends the new page to the existing items, treating an absent list as
                    // empty. It then stores the following offset, where null hides the button, and
                    // clears any earlier error.
                    result.onSuccess { p ->
                        items.value = (items.value ?: emptyList()) + p.items
                        next.value = p.next
                        err.value = null
                    }.onFailure { e -> err.value = e.userText() }
                    // Reset after both outcomes so the button stops showing busy.
                    loadingMore.value = false
                }
            },
            modifier = Modifier.testTag("stock_moves_more"),
            busy = loadingMore.value,
        )
    }
}

/*
 * Renders the moves section of a good's detail: a retry row when loading failed with no list,
 * nothing while loading, an empty notice, or the move lines with an older button for paging. State
 * is shared with the caller: retry only bumps movesTryState, while paging here appends to
 * movesState, advances nextState and sets or clears movesErrState. loadingMoreState marks the
 * button busy during a page fetch.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.R
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.userText
import com.garreto.blood.work.OneLineEmpty
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
internal fun GoodDetailMoves(
    movesState: MutableState<List<StockMove>?>,
    movesErrState: MutableState<String?>,
    movesTryState: MutableIntState,
    good: StockGood,
    nextState: MutableState<Number?>,
    scope: CoroutineScope,
    loadingMoreState: MutableState<Boolean>,
) {
    PartTitle(LabStockText.movesTitle())
    val list = movesState.value
    // A null list plus an error means nothing has loaded; retry just increments movesTryState and
    // leaves the reload to whoever observes it.
    if (list == null && movesErrState.value != null) {
        LoadFailedRow(
            movesErrState.value,
            remember { { movesTryState.intValue += 1 } },
        )
        return
    }
    // Null without an error is treated as still loading and draws nothing under the title.
    if (list == null) return
    if (list.isEmpty()) {
        OneLineEmpty(LabStockText.nothingWritten())
        return
    }
    list.forEach { MoveLine(it, good.unit) }
    // A move-feed hiccup keeps showing what we have with a quiet error
    // under it.
    if (list.isNotEmpty() && movesErrState.value != null) {
        ErrorText(movesErrState.value)
    }
    // A null cursor hides the button; otherwise it is truncated to an Int offset, so 40.0 becomes
    // 40.
    nextState.value?.let { cursor ->
        val off = cursor.toInt()
        SmallAction(
            LabStockText.older(),
            R.drawable.ic_history,
            remember(scope, off, good, movesState, list, nextState, movesErrState) {
                {
                    scope.launch {
                        loadingMoreState.value = true
                        try {
                            val more = LabStockNet.moves(off, good.id)
                            // A null next hides the button on the following recomposition.
                            movesState.value = list + more.items
                            nextState.value = more.next
                            movesErrState.value = null
                        } catch (t: Throwable) {
                            // Real cancellation propagates; a timeout counts as a failed load.
                            if (t is CancellationException && t !is TimeoutCancellationException) throw t
                            movesErrState.value = t.userText()
                        }
                        // Runs after success or a caught failure, but not when cancellation is
                        // rethrown.
                        loadingMoreState.value = false
                    }
                }
            },
            Modifier.testTag("stock_moves_older"),
            busy = loadingMoreState.value,
        )
    }
}

/*
 * Renders the chat inbox as a lazy list whose shape follows the shared thread state: a header
 * always comes first, followed by a loading placeholder, an empty state, or thread rows with an
 * optional button for older threads. The caller owns every MutableState holder. openThreadAction
 * and loadMoreThreads receive those holders and write back to them, and those writes recompose
 * this list. Paging stays available only while nextCursor is non-null.
 */
package com.garreto.blood.chat

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ChatInboxContent(
    padding: PaddingValues,
    errorMsg: MutableState<String?>,
    threadItems: MutableState<List<ChatThread>?>,
    nextCursor: MutableState<String?>,
    loadingMore: MutableState<Boolean>,
    scope: CoroutineScope,
    selectedThread: String?,
    onOpen: (ChatThread) -> Unit,
) {
    LazyColumn(
        Modifier
            .fillMaxSize()
            .padding(padding)
            .testTag("chat_inbox"),
        contentPadding = PaddingValues(vertical = 8.dp),
    ) {
        val threads = threadItems.value
        item {
            InboxHeader(errorMsg)
        }
        if (threads == null) {
            // The placeholder is skipped once an error is set, so a failed first load leaves only
            // the header.
            if (errorMsg.value == null) {
                item { InboxLoadingPlaceholder() }
            }
        } else if (threads.isEmpty()) {
            item { InboxEmptyState() }
        } else {
            // Rows are keyed by threadId so they keep their identity when the list grows;
            // duplicate ids would break LazyColumn's unique-key rule.
            items(threads.size, key = { threads[it].threadId }) { index ->
                val thread = threads[index]
                // A null selectedThread highlights no row.
                val selected = selectedThread != null && thread.threadId == selectedThread
                val onClick =
                    remember(thread, onOpen) {
                        openThreadAction(onOpen, thread, threadItems)
                    }
                ThreadRow(thread, selected, onClick)
                HorizontalDivider(
                    modifier = Modifier.padding(start = 72.dp),
                )
            }
            if (nextCursor.value != null) {
                item {
                    val onLoadMore =
                        remember(scope, threads) {
                            {
                                // The cursor is read at click time rather than captured, so the
                                // latest token is used.
                                val c = nextCursor.value
                                if (c != null) {
                                    scope.launch {
                                        loadMoreThreads(loadingMore, c, threads, threadItems, nextCursor, errorMsg)
                                    }
                                }
                                // This fixes the lambda's result to Unit whichever way the if
                                // goes.
                                Unit
                            }
                        }
                    // Disabled while loadingMore is true.
                    TextButton(
                        onClick = onLoadMore,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !loadingMore.value,
                    ) {
                        ButtonContent(
                            loadingMore.value,
                            tr("Older", "আরও আগের"),
                        )
                    }
                }
            }
        }
    }
}

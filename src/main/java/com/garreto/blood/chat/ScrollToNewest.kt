/*
 * Animates the list to item 0 only when messages are shown and the first visible index is at most
 * 2.
 */
package com.garreto.blood.chat

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollToNewest(shown: List<ChatMessage>, list: LazyListState) {
    if (shown.isNotEmpty() && list.firstVisibleItemIndex <= 2) list.animateScrollToItem(0)
}

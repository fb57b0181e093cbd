/*
 * Shows the chat inbox and keeps its paging state. ChatInboxScreen holds the error text, the
 * thread list, the next cursor and the loading-more flag, loads the first page once, and hands
 * these states with a coroutine scope to ChatInboxContent. loadMoreThreads fetches the page at the
 * saved cursor and appends it. openThreadAction clears a thread's unread count in the same list
 * before calling onOpen. Both loads rethrow real cancellation but turn timeouts and other errors
 * into the error text.
 */
package com.garreto.blood.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** The chats list: one row a thread, newest first, paged with the server's cursor. */
@Composable
fun ChatInboxScreen(onBack: () -> Unit, onOpen: (ChatThread) -> Unit, selectedThread: String? = null) {
    // Handed down so a tap can launch loadMoreThreads in a scope that is cancelled when this
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Null until the first page arrives, and it stays null if that load fails; an empty list means
    // the server returned no threads.
    val threadItems = remember { mutableStateOf<List<ChatThread>?>(null) }
    // The server's cursor for the next page; null when it gave none.
    val nextCursor = remember { mutableStateOf<String?>(null) }
    val loadingMore = remember { mutableStateOf(false) }
    // Keyed on Unit, so the first page is fetched once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        try {
            val (list, next) = ChatApi.threads()
            threadItems.value = list
            nextCursor.value = next
        } catch (t: Throwable) {
            // TimeoutCancellationException is itself a CancellationException, so it is caught and
            // shown as an error, while any other cancellation is rethrown so the effect ends when
            // the screen leaves.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            errorMsg.value = t.userText()
        }
        // Runs after a success or a caught failure; force skips ChatUnread's 30-second wait, so
        // the header badge total is fetched again.
        ChatUnread.refresh(true)
    }
    Scaffold(topBar = { BackTopBar(tr("Messages", "মেসেজ"), onBack) }) { padding ->
        ChatInboxContent(padding, errorMsg, threadItems, nextCursor, loadingMore, scope, selectedThread, onOpen)
    }
}

@Composable
internal fun InboxHeader(errorMsg: MutableState<String?>) {
    Box(Modifier.padding(horizontal = 16.dp)) { ErrorText(errorMsg.value) }
}

@Composable
internal fun InboxLoadingPlaceholder() = LoadingRow()

@Composable
internal fun InboxEmptyState() = EmptyState(
    R.drawable.ic_chat_bubble_outline,
    tr("No messages yet", "এখনও কোনো মেসেজ নেই"),
    tr("Chats about your requests and orders show here.", "আপনার অনুরোধ ও অর্ডারের কথাবার্তা এখানে দেখাবে।"),
    Modifier.testTag("chat_inbox_empty"),
)

/** Opens [thread]; its unread count is cleared in the list at once. */
internal fun openThreadAction(
    onOpen: (ChatThread) -> Unit,
    thread: ChatThread,
    threadItems: MutableState<List<ChatThread>?>,
): () -> Unit = {
    threadItems.value = threadItems.value?.map { if (it.threadId == thread.threadId) it.copy(unread = 0) else it }
    onOpen(thread)
}

@Composable
internal fun ThreadRow(thread: ChatThread, selected: Boolean, onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // The selected thread is drawn on secondaryContainer and any other thread on surface.
    Row(
        Modifier.fillMaxWidth()
            .background(if (selected) cs.secondaryContainer else cs.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .testTag("chat_thread_" + thread.threadId),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PeerAvatar(thread.peer.name, thread.peer.photoThumb)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank peer name shows as a deleted account; the name is bold while unread is
                // above zero.
                Text(
                    thread.peer.name.ifBlank { tr("Deleted account", "মুছে ফেলা অ্যাকাউন্ট") },
                    Modifier.weight(1f), fontWeight = if (thread.unread > 0) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                Text(ChatLogic.listTime(thread.lastAt), style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    ChatLogic.preview(thread), Modifier.weight(1f), color = cs.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                if (thread.unread > 0) Badge { Text(num(thread.unread)) }
            }
        }
    }
}

/** Appends the next page of threads; a failure keeps the cursor so the button can try again. */
internal suspend fun loadMoreThreads(
    loadingMore: MutableState<Boolean>,
    cursor: String,
    threads: List<ChatThread>,
    threadItems: MutableState<List<ChatThread>?>,
    nextCursor: MutableState<String?>,
    errorMsg: MutableState<String?>,
) {
    // Set before the request and cleared in finally, so it resets after a success, a caught error
    // or a rethrown cancellation.
    loadingMore.value = true
    try {
        val (page, next) = ChatApi.threads(cursor)
        // Appends to the caller's snapshot threads; distinctBy then keeps the first copy of each
        // threadId, so [a, b] plus page [b, c] gives [a, b, c] with the earlier b.
        threadItems.value = (threads + page).distinctBy { it.threadId }
        // Null here means the server gave no further cursor.
        nextCursor.value = next
    } catch (t: Throwable) {
        if (t is CancellationException && t !is TimeoutCancellationException) throw t
        // nextCursor is left as it was, so the next try asks for the same page.
        errorMsg.value = t.userText()
    } finally {
        loadingMore.value = false
    }
}

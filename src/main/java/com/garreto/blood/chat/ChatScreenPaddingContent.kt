/*
 * Lays out the chat screen body: a message area that shows an open error, a loading skeleton or a
 * reverse-laid list, then an optional notice banner and, once loaded, a closed banner or the
 * composer. The caller owns all screen state as MutableState holders. Reads here recompose on
 * change, and writes from child items or callbacks flow back to the caller. Outgoing text, images
 * and locations go to ChatQueue rather than straight into the list.
 */
package com.garreto.blood.chat

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.ui.EmptyState
import kotlinx.coroutines.CoroutineScope

/**
 * shown is read in oldest-first order, its last element being the newest. messages is only handed
 * on to message items and the older-page loader.
 */
internal class ChatScreenPaddingContent(
    private val shown: List<ChatMessage>,
    private val info: ChatInfo?,
    private val threadId: String,
    private val context: Context,
    private val me: String?,
    private val scope: CoroutineScope,
    private val openError: MutableState<String?>,
    private val loaded: MutableState<Boolean>,
    private val viewing: MutableState<Any?>,
    private val messages: MutableState<List<ChatMessage>>,
    private val notice: MutableState<String?>,
    private val reporting: MutableState<Any?>,
    private val blocking: MutableState<Any?>,
    private val before: MutableState<Any?>,
    private val loadingOlder: MutableState<Boolean>,
    private val closedText: MutableState<String?>,
) {
    /**
     * The padding from the caller is applied once, to the outer column.
     */
    @Composable
    operator fun invoke(
        padding: PaddingValues
    ) {
        Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .testTag("chat_screen"),
        ) {
            val listState = rememberLazyListState()
            // With reverseLayout, index 0 is the bottom (newest) item, so a change in the newest
            // message jumps the view back to it. Older pages prepended leave the view in place.
            LaunchedEffect(shown.lastOrNull()?.id, shown.lastOrNull()?.clientId) { listState.scrollToItem(0) }
            Box(modifier = Modifier
                .weight(1f)
                .fillMaxWidth()) {
                // An open error is checked first, so a failed open never falls through to the
                // skeleton or the list.
                if (openError.value != null) {
                    Box(modifier = Modifier
                        .fillMaxSize()
                        .padding(24.dp), contentAlignment = Alignment.Center) {
                        EmptyState(
                            icon = R.drawable.ic_chat_bubble_outline,
                            title = openError.value!!,
                            null,
                            modifier = Modifier
                                .testTag("chat_open_error")
                        )
                    }
                } else if (!loaded.value) {
                    // The skeleton stays until loaded becomes true.
                    ChatListSkeleton()
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        reverseLayout = true,
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // asReversed gives a newest-first view, so with reverseLayout the item for
                        // reversed[0] sits at the bottom.
                        val reversed = shown.asReversed()
                        // The hint is the only unkeyed item and appears only when there are no
                        // messages.
                        if (reversed.isEmpty()) {
                            item { EmptyChatHint() }
                        }
                        // A blank server id falls back to "q:" plus clientId, so a message still
                        // without an id keeps a stable key.
                        reversed.forEachIndexed { index, message ->
                            val key = message.id.ifBlank { "q:" + message.clientId }
                            item(key = key) {
                                MessageItem(
                                    message,
                                    me,
                                    info,
                                    scope,
                                    viewing,
                                    messages,
                                    notice,
                                    reporting,
                                    blocking
                                )
                            }
                            // In this newest-first order, next is the older neighbour, or null for
                            // the oldest message.
                            val next = reversed.getOrNull(index + 1)
                            // A divider follows the last message of each day in this order, which
                            // puts it visually above that day's oldest message. For example, with
                            // A and B on day 5 and C on day 4, dividers come after B and after C.
                            // A message whose at is 0 gets no divider.
                            if (message.at > 0L &&
                                (next == null || ChatLogic.dayKey(next.at) != ChatLogic.dayKey(message.at))
                            ) {
                                // Adding index keeps the key unique if the same day key is emitted
                                // twice.
                                item(key = "day:" + ChatLogic.dayKey(message.at) + ":" + index) {
                                    DayDivider(message)
                                }
                            }
                        }
                        // Emitted last, the loader shows at the top of the list, and only while a
                        // before cursor exists.
                        if (before.value != null) {
                            item(key = "older") {
                                LoadOlderItem(scope, threadId, loadingOlder, before, messages, notice)
                            }
                        }
                    }
                }
            }
            // The notice is read into a local so it can be passed as non-null.
            val bannerNotice = notice.value
            if (bannerNotice != null) {
                Surface(
                    color = MaterialTheme.colorScheme.errorContainer,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("chat_notice"),
                ) {
                    NoticeText(bannerNotice)
                }
            }
            // A null info counts as open, so the composer shows before info arrives.
            val isClosed = info != null && !info.canSend
            // Neither the closed banner nor the composer shows during loading or after an open
            // error.
            if (openError.value == null && loaded.value) {
                if (isClosed) {
                    ClosedBanner(closedText.value)
                } else {
                    // Sending is disabled while threadId is blank. Every send callback enqueues
                    // with the same context and threadId.
                    Composer(
                        enabled = threadId.isNotBlank(),
                        mediaEnabled = featureOn("chat_media"),
                        onSend = { text ->
                            ChatQueue.enqueue(context, threadId, text = text)
                        },
                        onSendImage = { bytes ->
                            ChatQueue.enqueue(context, threadId, bytes = bytes)
                        },
                        onSendLocation = { location ->
                            ChatQueue.enqueue(context, threadId, location = location)
                        },
                        onNotice = { text ->
                            notice.value = text
                        }
                    )
                }
            }
        }
    }
}

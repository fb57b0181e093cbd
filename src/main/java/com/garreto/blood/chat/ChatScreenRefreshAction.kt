package com.garreto.blood.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Reloads the thread, then re-points [viewing] at the refreshed copy of [m] (or null if it is gone). */
internal class ChatScreenRefreshAction(private val threadId: String, private val messages: MutableState<List<ChatMessage>>, private val info: MutableState<ChatInfo?>, private val closedText: MutableState<String?>, private val m: ChatMessage, private val viewing: MutableState<ChatMessage?>) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The refresh must finish first so the lookup below searches the reloaded list, matching
        // by id rather than by instance.
        chatScreenRefresh(threadId, messages, info, closedText)
        chatScreenSetViewing(viewing, chatScreenMessages(messages).firstOrNull<ChatMessage> { it.id == m.id })
    }
}

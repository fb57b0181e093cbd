/*
 * Applies chat events to shared Compose state for a single thread and ignores events tagged with
 * any other thread id. Incoming events trigger a reload, read receipts mark the user's messages as
 * read by the peer, and sent messages are merged into the current list. Delays and failures both
 * set the notice text.
 */
package com.garreto.blood.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/** Reacts to live chat events (incoming/read/sent/…) for the open thread. */
private class ChatEventCollector(
    private val threadId: String,
    private val me: String,
    private val messages: MutableState<List<ChatMessage>>,
    private val info: MutableState<ChatInfo?>,
    private val closedText: MutableState<String?>,
    private val notice: MutableState<String?>,
) : FlowCollector<ChatEvents.Event> {
    override suspend fun emit(event: ChatEvents.Event) {
        when (event) {
            is ChatEvents.Event.Incoming -> if (event.threadId == threadId) {
                // An incoming event is not merged in place; refresh reloads the message, info and
                // closed-text state instead.
                refresh(threadId, messages, info, closedText)
            }
            is ChatEvents.Event.Read ->
                if (event.threadId == threadId) messages.value = ChatLogic.markReadByPeer(messages.value, me, event.upTo)
            is ChatEvents.Event.Sent ->
                if (event.threadId == threadId) messages.value = ChatLogic.merge(messages.value, listOf(event.message))
            is ChatEvents.Event.Delayed ->
                if (event.threadId == threadId) notice.value = event.text
            is ChatEvents.Event.Failed ->
                if (event.threadId == threadId) {
                    notice.value = event.text
                    // Only failures that close the thread disable sending and show closing text;
                    // if info is still null, it stays null.
                    if (ChatErrors.closesThread(event.failure)) {
                        info.value = info.value?.copy(canSend = false)
                        closedText.value = ChatClosed.of(event.failure)
                    }
                }
        }
    }
}

/*
 * Shows one chat message as a Bubble in a lazy list and wires the bubble's six actions. View,
 * report and block only write into MutableState holders owned by the caller, so whatever reads
 * those holders reacts to the click. Retry launches a coroutine on the caller's scope with the
 * shared message list and notice. Resend and delete go straight to ChatQueue by the message's
 * clientId.
 */
package com.garreto.blood.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One lazy-list row for a single message bubble, with the six callbacks the
 * bubble takes.
 */
internal class ChatBubbleItem(
    private val message: ChatMessage,
    private val me: String,
    private val info: ChatInfo?,
    private val scope: CoroutineScope,
    private val viewing: MutableState<ChatMessage?>,
    private val messages: MutableState<List<ChatMessage>>,
    private val notice: MutableState<String?>,
    private val reporting: MutableState<ChatMessage?>,
    private val blocking: MutableState<Boolean?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // mine is true only when the sender equals me; blood is false whenever info is null, since
        // the null-safe comparison then compares null with "blood".
        Bubble(
            msg = message, mine = message.from == me, blood = info?.ctx == "blood",
            onView = { viewMessage(message, viewing) },
            onRetry = { retryMessage(scope, message, messages, notice) },
            onReport = { reportMessage(message, reporting) },
            onBlock = { blockUser(blocking) },
            onResend = { resendMessage(message) },
            onDelete = { removeMessage(message) },
        )
    }

    private fun viewMessage(message: ChatMessage, viewing: MutableState<ChatMessage?>) {
        viewing.value = message
    }

    /**
     * The queue entry is found by clientId, not by the message object.
     */
    private fun removeMessage(message: ChatMessage) {
        ChatQueue.remove(message.clientId)
    }

    private fun retryMessage(
            scope: CoroutineScope,
            message: ChatMessage,
            messages: MutableState<List<ChatMessage>>,
            notice: MutableState<String?>,
        ) {
        // The click returns at once; the retry runs for as long as the passed scope is alive, and
        // cancelling that scope cancels it.
        scope.launch { retryMessageCoroutine(message, messages, notice) }
    }

    private fun reportMessage(message: ChatMessage, reporting: MutableState<ChatMessage?>) {
        reporting.value = message
    }

    private fun blockUser(blocking: MutableState<Boolean?>) {
        // Only ever sets true; nothing in this class clears it.
        blocking.value = true
    }

    private fun resendMessage(message: ChatMessage) {
        // Unlike onRetry, this path touches neither messages nor notice.
        ChatQueue.retry(message.clientId)
    }
}

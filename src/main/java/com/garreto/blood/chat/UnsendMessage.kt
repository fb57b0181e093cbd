package com.garreto.blood.chat

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

/**
 * Unsend your own message: ask the server to unsend it, then tombstone it locally.
 * On failure a notice is shown instead.
 */
private suspend fun unsendMessage(
    message: ChatMessage,
    messages: MutableState<List<ChatMessage>>,
    notice: MutableState<String?>,
) {
    // Cancellation is rethrown, but timeouts are reported like any other failure.
    try {
        ChatApi.unsend(message.id)
        Result.success(Unit)
    } catch (e: Throwable) {
        // TimeoutCancellationException is a CancellationException, so it must be excluded here or
        // a timeout would propagate as cancellation.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
        .onSuccess {
            messages.value = messages.value.map {
                // The entry is kept with its id, so list positions stay stable; only content and
                // reply link are cleared.
                if (it.id == message.id) it.copy(text = "", preview = "", mediaUrl = "", replyTo = null, deleted = true) else it
            }
        }
        .onFailure {
            val f = ChatErrors.of(it)
            // Network failures always get the fixed no-internet text, whatever ChatErrors.message
            // returns.
            notice.value = ChatErrors.message(f, userText(it, ChatErrors.message(f)))
                .takeIf { f != ChatFailure.NETWORK } ?: tr("No internet — try again", "ইন্টারনেট নেই — আবার চেষ্টা করুন")
        }
}

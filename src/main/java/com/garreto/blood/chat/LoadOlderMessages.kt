package com.garreto.blood.chat

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Loads the page of messages before the given cursor and merges it into the
 * loaded messages.
 */
internal suspend fun loadOlderMessages(
            loadingOlder: MutableState<Boolean>,
            threadId: String,
            c: String,
            messages: MutableState<List<ChatMessage>>,
            before: MutableState<String?>,
            notice: MutableState<String?>,
        ) {
    loadingOlder.value = true
    // Timeouts are reported like any other failure; other cancellations propagate.
    val result = try {
        Result.success(ChatApi.messages(threadId, c))
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) {
            loadingOlder.value = false
            throw e
        }
        Result.failure(e)
    }
    result
        .onSuccess { page ->
            messages.value = ChatLogic.merge(messages.value, page.messages)
            // The cursor moves only on success, so a failed load can be repeated with the same
            // cursor.
            before.value = page.before
        }.onFailure { notice.value = userText(it) }
    loadingOlder.value = false
}

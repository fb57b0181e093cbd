/*
 * Draws a full-width button in a lazy list that loads the chat messages older than the current
 * cursor, running the load in the given coroutine scope. The button and loadOlderMessages share
 * the loadingOlder, before, messages and notice states, and the button stays disabled while
 * loadingOlder is true.
 */
package com.garreto.blood.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ChatScreenOlderButton(
    private val scope: CoroutineScope,
    private val threadId: String,
    private val loadingOlder: MutableState<Boolean>,
    private val before: MutableState<String?>,
    private val messages: MutableState<List<ChatMessage>>,
    private val notice: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        val canLoadOlder = !loadingOlder.value
        // Loads the page preceding the current cursor; does nothing when there is no cursor.
        val onClick = remember(scope, threadId) {
            {
                val cursor = before.value
                if (cursor != null) {
                    scope.launch {
                        loadOlderMessages(loadingOlder, threadId, cursor, messages, before, notice)
                    }
                }
                Unit
            }
        }
        TextButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            enabled = canLoadOlder,
        ) {
            OlderButtonLabel(loadingOlder)
        }
    }
}

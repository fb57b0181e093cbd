/*
 * Shows the chat for a single hub thread and wires its back action to close, which receives the
 * shared open-thread state.
 */
package com.garreto.blood.work

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.chat.ChatScreen

internal class ContactHubOpenChatContent(
    private val thread: HubThread,
    private val openState: MutableState<HubThread?>,
) {
    @Composable
    fun Content() {
        // Keying remember on openState keeps the same onBack lambda across recompositions until
        // that state object is replaced.
        ChatScreen(hubChatTarget(thread),
            onBack = remember(openState) {
                { close(openState) }
            }
        )
    }
}

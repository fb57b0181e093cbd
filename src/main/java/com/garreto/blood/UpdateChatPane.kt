package com.garreto.blood

import androidx.compose.runtime.MutableState
import com.garreto.blood.chat.ChatNav

/** Mirror the open chat's partner into the chat pane state. */
internal suspend fun updateChatPane(current: Screen, chatPane: MutableState<ChatNav.Target?>) {
    // Callers must pass a Screen.Chat; any other screen throws ClassCastException.
    chatPane.value = (current as Screen.Chat).target
}

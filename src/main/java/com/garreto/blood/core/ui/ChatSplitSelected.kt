package com.garreto.blood.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garreto.blood.chat.ChatNav
import com.garreto.blood.chat.ChatScreen

// Chat pane of the split layout; going back clears the selection.
@Composable
internal fun ChatSplitSelected(
  selected: ChatNav.Target,
  onSelect: (ChatNav.Target?) -> Unit
): Unit = ChatScreen(selected, remember(onSelect) { ChatSplitLambda0(0, onSelect) })

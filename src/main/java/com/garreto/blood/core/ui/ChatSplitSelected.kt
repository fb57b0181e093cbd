/*
 * Lays out the chat split screen, with the inbox list on the left and, on the right, either a
 * placeholder or the selected chat. The caller holds the selected target and passes it in as
 * `nav`. Changes go back out only through `onSelect`. Tapping a thread sends the `ChatNav.Target`
 * that `chatTargetOf` builds. Going back from the open chat sends null, which shows the
 * placeholder again on the next composition.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.chat.ChatInboxScreen
import com.garreto.blood.chat.ChatNav
import com.garreto.blood.chat.ChatScreen
import com.garreto.blood.chat.ChatThread

// Chat pane of the split layout; going back clears the selection.
@Composable
internal fun ChatSplitSelected(
  selected: ChatNav.Target,
  onSelect: (ChatNav.Target?) -> Unit
): Unit = ChatScreen(selected, remember(onSelect) { { onSelect(null) } })

/**
 * Selection is never stored here, so the pane on the right only changes once the caller passes a
 * new `nav`.
 */
@Composable
fun ChatSplit(nav: ChatNav.Target?, onSelect: (ChatNav.Target?) -> Unit, onBack: () -> Unit) {
    // Inbox list on the left, the selected chat (or a placeholder) on the right.
    val scheme = MaterialTheme.colorScheme
    Row(
        Modifier.fillMaxSize().testTag("chat_split"),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
    ) {
        // List pane: taps select the chat in place.
        Box(Modifier.width(listPaneWidth()).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
            // The last argument is the open thread's id, or null when no chat is selected.
            ChatInboxScreen(onBack, { t: ChatThread -> onSelect(chatTargetOf(t)) }, nav?.threadId)
        }
        VerticalDivider(thickness = 0.5.dp, color = scheme.outlineVariant)
        // `weight(1f)` gives the chat pane whatever width is left after the list pane's fixed
        // width.
        Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
            if (nav == null) {
                Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center) {
                    PanePlaceholder(R.drawable.ic_chat_bubble_outline, PaneText.pickChat())
                }
            } else {
                // Keyed on the target, so opening another chat rebuilds ChatSplitSelected with fresh state.
                key(nav) {
                    // `LocalInDetailPane` is true only for the content composed inside this
                    // provider.
                    CompositionLocalProvider(LocalInDetailPane provides true) { ChatSplitSelected(nav, onSelect) }
                }
            }
        }
    }
}

fun chatTargetOf(t: ChatThread): ChatNav.Target {
    // A blank uid, such as "" or "   ", becomes a null uid in the target, so it is never passed on
    // as a real id.
    val uid = t.peer.uid
    return ChatNav.Target(
        t.ctx,
        t.refId,
        if (uid.isBlank()) null else uid,
        t.threadId,
        t.peer.name,
        t.peer.photoThumb,
    )
}

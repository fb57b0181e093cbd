/*
 * Shows the chat for a hub thread and can add an open button to the chat's action slot. The button
 * appears only when HubText gives the thread's context a label and that context's main entry for
 * the role is in shownMain. The button runs openCall with the shared busy state and scope, and it
 * stays disabled while busy holds any non-null value.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.chat.ChatScreen
import com.garreto.blood.core.ui.OutlinedButton
import kotlinx.coroutines.CoroutineScope

internal class ContactHubOpenContent(
    private val thread: HubThread,
    private val openState: MutableState<HubThread?>,
    private val shownMain: Set<String>,
    private val role: String,
    private val busy: MutableState<String?>,
    private val scope: CoroutineScope,
    private val go: (String) -> Unit,
) {
    @Composable
    fun Content() {
        val target = hubChatTarget(thread)
        val onClose = remember(openState) {
            { close(openState) }
        }
        // When openLabel is null, whether because no label exists or because the main entry is not
        // shown, the third argument is null and no button is drawn.
        val openLabel = HubText.openThing(thread.ctx)?.takeIf { HubGo.mainOf(thread.ctx, role) in shownMain }
        ChatScreen(target, onClose
            , openLabel?.let { label ->
                @Composable {
                    OutlinedButton(
                        onClick = remember(busy, scope, role, go, thread) {
                            { openCall(scope, busy, role, go, thread) }
                        },
                        enabled = busy.value == null,
                        modifier = Modifier
                            .heightIn(min = 48.dp)
                            .padding(end = 4.dp)
                            .testTag("hub_open_order")
                    ) { Text(label, maxLines = 1) }
                }
            }
        )
    }
}

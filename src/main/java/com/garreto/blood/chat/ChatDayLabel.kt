package com.garreto.blood.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The day divider text; the centring wrapper and its surface are applied by
 * ChatDayItem. */
internal class ChatDayLabel(private val message: ChatMessage) {
    @Composable
    operator fun invoke() {
        // The label comes from this message's own timestamp, so each divider shows the day of the
        // message it was built from.
        val label = ChatLogic.dayLabel(message.at)
        Text(label, Modifier.padding(horizontal = 10.dp, vertical = 3.dp), style = MaterialTheme.typography.labelSmall)
    }
}

/*
 * Draws a day divider between messages: a full-width box centres a surface, and inside it
 * ChatDayLabel shows the day text built from the message's timestamp.
 */
package com.garreto.blood.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A day-divider row in the message list: the day label centred on a surface. */
internal class ChatDayItem(private val message: ChatMessage) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Full width makes the centring apply across the whole row.
        Box(
            Modifier.fillMaxWidth().padding(vertical = 6.dp),
            contentAlignment = Alignment.Center,
        ) {
            // A zero-percent corner radius gives square corners.
            Surface(
                shape = RoundedCornerShape(0),
                color = MaterialTheme.colorScheme.surfaceContainerHigh) {
                // The label pads its own text, so the surface fits tightly around it.
                ChatDayLabel(message).invoke()
            }
        }
    }
}

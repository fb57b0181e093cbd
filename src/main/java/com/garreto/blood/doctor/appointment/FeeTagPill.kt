/*
 * Draws the fee tag as a single centred row: the text from QueueFee.tag(row), in the scheme's
 * primary colour and on one line, followed by a 16dp expand arrow only when interactive is true.
 * The open flag turns that arrow 180 degrees, so it points the other way while open and rests at 0
 * degrees otherwise.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp

// Content of the fee tag pill: the fee label plus, when interactive, an expand arrow.
internal class FeeTagPill(
    private val interactive: Boolean,
    private val row: QueueRow,
    private val scheme: androidx.compose.material3.ColorScheme,
    private val open: Boolean
) {
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        // End padding is 8dp when the arrow follows the text and 12dp when the text stands alone,
        // and spacedBy puts a 4dp gap between text and arrow.
        androidx.compose.foundation.layout.Row(
            modifier = androidx.compose.ui.Modifier.padding(start = 12.dp, top = 4.dp, end = if (interactive) 8.dp else 12.dp, bottom = 4.dp),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dp),
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        ) {
            androidx.compose.material3.Text(
                text = com.garreto.blood.doctor.appointment.QueueFee.tag(row),
                color = scheme.primary,
                maxLines = 1,
                style = small(),
            )
            // Without interactive the pill holds only the text, so open has no visible effect.
            if (interactive) {
                com.garreto.blood.core.ui.AppIcon(
                    icon = com.garreto.blood.R.drawable.ic_expand_more_round,
                    contentDescription = null,
                    androidx.compose.ui.Modifier.size(16.dp).rotate(if (open) 180.0f else 0.0f),
                    scheme.primary,
                )
            }
        }
    }
}

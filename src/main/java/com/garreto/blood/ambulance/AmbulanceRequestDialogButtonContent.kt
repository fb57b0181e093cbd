/*
 * Draws the centred, padded text inside one destination chip, with a text colour that depends on
 * whether the chip is selected.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * on is true for the chosen destination and switches the text between the on-primary and
 * on-secondary container colours, so it contrasts with the chip fill that the caller picks.
 */
@Composable
internal fun DestChoice(
    dest: Dest,
    on: Boolean,
    scheme: ColorScheme,
) {
    Box(Modifier.padding(horizontal = 14.dp, vertical = 8.dp), contentAlignment = Alignment.Center) {
        // Long labels wrap to at most two lines and then end with an ellipsis.
        Text(
            dest.label(),
            style = MaterialTheme.typography.bodyMedium,
            color = if (on) scheme.onPrimaryContainer else scheme.onSecondaryContainer,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

/*
 * Renders a small text button whose label comes from tr; tapping it sets the shared askLocation
 * state to false, which the caller reads.
 */
package com.garreto.blood.chat

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

@Composable
internal fun AskLocationDismissButton(askLocation: MutableState<Boolean>) {
    TextButton(
        onClick = { askLocation.value = false }
    ) { Text(tr("Location", "লোকেশন"), style = MaterialTheme.typography.labelMedium) }
}

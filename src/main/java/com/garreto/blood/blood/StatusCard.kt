/*
 * Draws one status line, with a theme-tinted icon followed by semi-bold text, inside a padded row.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.AppIcon

@Composable
internal fun ColumnScope.StatusCard(statusIcon: Int, statusText: String) {
    // No card surface is drawn here, and the row's 16dp padding is its only framing.
    Row(modifier = Modifier.padding(16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // With a null content description, accessibility services treat the icon as decorative and
        // read only statusText.
        AppIcon(icon = statusIcon, contentDescription = null, modifier = Modifier.size(24.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(12.dp))
        // Text has no line limit, so a long status wraps onto further lines instead of being cut
        // off.
        Text(statusText, fontWeight = FontWeight.SemiBold)
    }
}

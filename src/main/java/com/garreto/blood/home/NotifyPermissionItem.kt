/*
 * Shows a full-width warning card that takes the user to the system notification settings. The
 * same Notifier call also backs variant 1 of MainScreenLambda16, so both routes open the same
 * screen.
 */
package com.garreto.blood.home

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.notify.Notifier

/**
 * A card in the error-container colour about notifications.
 * Clicking it calls Notifier.openSystemSettings(context).
 */
@Composable
internal fun NotifyPermissionItem(context: Context) {
    // fillMaxWidth stretches the card across its parent, and errorContainer replaces the default
    // card colour so the card stands out as a warning.
    Card(
        onClick = { Notifier.openSystemSettings(context) },
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer
        )
    ) {
        // The message is a fixed English string, padded 12dp inside the card and set in bodySmall.
        Text(
            "⚠  Notifications are disabled — tap to open settings and allow them for full updates.",
            modifier = Modifier.padding(12.dp),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

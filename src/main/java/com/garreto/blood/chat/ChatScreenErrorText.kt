/*
 * Renders the error string given at construction as medium body text, padded 16dp sideways and 8dp
 * vertically, in the color the theme sets for content on an error container.
 */
package com.garreto.blood.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The message is fixed for each instance, so showing a different error needs a new object.
 */
private class ChatScreenErrorText(
    private val text: String,
) {
    @Composable
    operator fun invoke(composer: Composer, changed: Int) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/*
 * Renders the body of a confirmation dialog as a column: a title, optional body text, an optional
 * extra composable, an error line, and a right-aligned pair of dismiss and confirm buttons. While
 * busy is true both buttons are disabled and the confirm button shows its busy content. Setting
 * danger paints the confirm button in the theme's error color.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.TextButton

/**
 * The function keeps no state of its own, so the caller must hold and reset busy and error around
 * onYes.
 */
@Composable
internal fun HomeConfirmContent(
    title: String,
    text: String,
    extra: (@Composable () -> Unit)?,
    error: String,
    busy: Boolean,
    onDismiss: () -> Unit,
    danger: Boolean,
    onYes: () -> Unit,
    yes: String,
) = Column(
    modifier = Modifier.padding(20.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp),
) {
    Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
    // Blank or whitespace-only text adds no Text node, so no 12 dp gap is spent on an empty line.
    if (text.isNotBlank()) Text(text, style = MaterialTheme.typography.bodyMedium)
    extra?.invoke()
    ErrorText(error)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        TextButton(
            onDismiss,
            enabled = !busy,
            modifier = Modifier.heightIn(min = 48.dp).testTag("home_confirm_no"),
        ) {
            Text(HomeBookText.no())
        }
        Spacer(Modifier.width(8.dp))
        // Both buttons keep a 48 dp minimum height and stable test tags. The confirm button is
        // disabled while busy and also checks busy inside onClick before it calls onYes.
        Button(
            colors = if (danger) {
                ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
            } else {
                ButtonDefaults.buttonColors()
            },
            modifier = Modifier.heightIn(min = 48.dp).testTag("home_confirm_yes"),
            enabled = !busy,
            onClick = { if (!busy) onYes() },
        ) { ButtonContent(busy, yes) }
    }
}

/*
 * Lays out the desk strip: a top row with the working-now label and Switch and Lock buttons, then
 * an optional right-aligned shift-end button and an optional offline note. The caller chooses
 * which optional parts appear by passing null or a value for onShift and offline. The strip keeps
 * no state of its own and only forwards taps to the given callbacks.
 */
package com.garreto.blood.shop.counter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.FilledTonalButton
import com.garreto.blood.core.ui.TextButton

@Composable
fun DeskStripContent(
    onShift: (() -> Unit)?,
    offline: String?,
    name: String,
    onSwitch: () -> Unit,
    onLock: () -> Unit,
) {
    Column(
        Modifier.padding(start = 16.dp, top = 6.dp, end = 8.dp, bottom = 6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the label whatever width the two buttons leave, so a long name
            // wraps to two lines and then ends in an ellipsis instead of pushing the buttons off.
            Text(
                DeskText.workingNow(name),
                modifier = Modifier
                    .weight(1f)
                    .testTag("desk_strip_name"),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Each of the strip's three buttons keeps at least 48dp height and carries a test tag.
            TextButton(
                onClick = onSwitch,
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .testTag("desk_switch"),
            ) { Text("Switch") }
            FilledTonalButton(
                onClick = onLock,
                modifier = Modifier.heightIn(min = 48.dp).testTag("desk_strip_lock"),
            ) { Text("Lock") }
        }
        // A null onShift hides the whole row rather than showing a button with no action.
        if (onShift != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.End,
            ) {
                TextButton(
                    onClick = onShift,
                    modifier = Modifier
                        .heightIn(min = 48.dp)
                        .testTag("desk_strip_shift"),
                ) { Text(DeskText.shiftEnd()) }
            }
        }
        // The offline text is shown as given, and null hides it.
        if (offline != null) {
            Text(
                offline,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.testTag("desk_offline_note"),
            )
        }
    }
}

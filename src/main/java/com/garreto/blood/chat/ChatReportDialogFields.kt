/*
 * Renders the report form: a scrollable column with one radio-style row per reason in
 * ChatReportText.ALL, then a note field, then an error line. The form keeps no state of its own
 * and only reads and writes the three MutableState holders passed in. A caller can share those
 * holders with ChatReportDialogSend, which reads reason and note and writes error.
 */
package com.garreto.blood.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText

@Composable
fun ChatReportDialogFields(reason: MutableState<String?>, note: MutableState<String>, error: MutableState<String?>) {
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Each option is itself the stored reason, and rows match it by equality, so if ALL held
        // the same value twice, both rows would show as selected.
        for (option in ChatReportText.ALL) {
            // The whole row is the click target, at least 44dp tall; remember(option) keeps one
            // click lambda per option across recompositions.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 44.dp)
                    .selectable(
                        selected = reason.value == option,
                        enabled = true,
                        role = Role.RadioButton,
                        onClick = remember(option) { { reason.value = option } },
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onClick = null leaves clicks to the row's selectable, so this button only
                // mirrors the selection.
                RadioButton(selected = reason.value == option, onClick = null)
                Text(ChatReportText.label(option), modifier = Modifier.padding(start = 8.dp))
            }
        }
        // A 450-character paste stores only its first 300 characters.
        OutlinedTextField(
            value = note.value,
            // The note is capped at 300 characters.
            onValueChange = remember { { value: String -> note.value = value.take(300) } },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Note") },
            minLines = 2,
        )
        // Shows whatever the send step last wrote into error.
        ErrorText(error.value)
    }
}

/*
 * Shows a destination picker body whose text field writes straight into the caller's query state,
 * and whose list shows the supplied option labels in the order given. The query is not applied to
 * the options here. Tapping a label reports its Dest and then resets the picker state. All state
 * arrives as MutableState, so the caller owns the query, both open flags and the hospital-mode
 * text.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Search field followed by the scrollable list of destination options.
@Composable
internal fun DestPickerContent(
    options: List<Pair<Dest, String>>,
    onChange: (Dest) -> Unit,
    q: MutableState<String>,
    open: MutableState<Boolean>,
    listOpen: MutableState<Boolean>,
    hospMode: MutableState<Boolean>,
    hospText: MutableState<String>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = q.value,
            onValueChange = { q.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = "গন্তব্য / স্থান (বাংলা অনুসন্ধান)") },
            singleLine = true,
        )
        // The list is capped at 380.dp tall, so longer option lists scroll inside it instead of
        // pushing the layout.
        LazyColumn(
            modifier = Modifier.heightIn(max = 380.dp),
            content = {
                items(options) { (dest, label) ->
                    Text(
                        text = label,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The choice is reported before the picker state is reset, so
                                // onChange sees the tap first.
                                onChange(dest)
                                // Leaving hospital mode and emptying its text stops a stale
                                // free-text entry from surviving the choice of a listed
                                // destination.
                                hospMode.value = false
                                hospText.value = ""
                                // Clearing both flags closes the inner list and the outer picker
                                // with a single tap.
                                listOpen.value = false
                                open.value = false
                            }
                            .padding(12.dp),
                    )
                }
            },
        )
    }
}

/*
 * Shows a single-line search box that reads and writes a query state owned by the caller, so other
 * code observing that state sees each edit.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

@Composable
fun LabCodeBox(query: MutableState<String>) {
    // The column wraps only the field, adding the screen's side padding.
    Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        // Every edit passes through take(60), so pasting 75 characters stores just the first 60.
        // The "lab_search" tag lets UI tests locate the field.
        OutlinedTextField(
            query.value, { v -> query.value = v.take(60) },
            Modifier.fillMaxWidth().testTag("lab_search"),
            label = { Text(tr("Search", "খুঁজুন")) },
            singleLine = true
        )
    }
}

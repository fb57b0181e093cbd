/*
 * Lays out an edit dialog's inputs in a column spaced 10 dp apart: an optional single-line title,
 * a text field of at least four lines, and the current error. Each field writes back into the
 * shared head or text state, cut to 120 or maxLen characters, so a 130-character pasted title
 * keeps its first 120.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText

private class EditTextDialogBody(
    private val initialTitle: String?,
    private val maxLen: Int,
    private val head: MutableState<String>,
    private val text: MutableState<String>,
    private val errorMsg: MutableState<String?>,
) {
    @Composable
    fun localComposable() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Without an initial title no title field is shown, so head is left as it was.
            if (initialTitle != null) {
                OutlinedTextField(
                    value = head.value,
                    onValueChange = { head.value = it.take(120) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Title") },
                    singleLine = true,
                )
            }
            OutlinedTextField(
                value = text.value,
                onValueChange = { text.value = it.take(maxLen) },
                modifier = Modifier.fillMaxWidth(),
                minLines = 4,
            )
            ErrorText(errorMsg.value)
        }
    }
}

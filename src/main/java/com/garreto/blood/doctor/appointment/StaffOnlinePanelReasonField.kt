/*
 * Renders the body shown while asking to reject: a localized guidance line above an optional
 * reason field. The field's text lives in a state owned by the caller, so the reject button can
 * read the same value.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr

/**
 * Reject-asking body: a guidance line + the reason field (capped at 200 chars).
 */
internal class StaffOnlinePanelReasonField(
    private val reason: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // Keeps 10 dp between the guidance text and the field.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                tr(
                    "The patient will be told and can send it again.",
                    "রোগীকে জানানো হবে, উনি আবার পাঠাতে পারবেন।",
                ),
                style = MaterialTheme.typography.bodyMedium,
            )
            OutlinedTextField(
                value = reason.value,
                onValueChange = { reason.value = it.take(200) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("Reason (optional)", "কারণ (ঐচ্ছিক)")) },
                placeholder = { Text(tr("Busy that day…", "ওই দিন ব্যস্ত…")) },
            )
        }
    }
}

/*
 * Renders the body of the cancel-reason dialog, called like a function. A short explanatory text
 * sits above a reason field, spaced 10dp apart in a column. The typed reason lives in a
 * MutableState owned by the caller, so it lasts only as long as the caller keeps that state.
 * CancelReasonSendButton reads a state of the same type to decide when sending is allowed.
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
 * Body of the cancel-reason dialog: a note that the paid fee is owed back to the patient,
 * and the field for the reason (at most 200 characters).
 */
internal class CancelReasonContent(
    private val reason: MutableState<String>,
) {
    /**
     * Calling the instance emits the UI. Because it reads reason.value, Compose redraws it
     * whenever that state changes.
     */
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                tr(
                    "The patient has paid. Write why \u2014 the fee is owed back to them, send it from Payments.",
                    "\u09b0\u09cb\u0997\u09c0 \u099f\u09be\u0995\u09be \u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8\u0964 \u0995\u09be\u09b0\u09a3 \u09b2\u09bf\u0996\u09c1\u09a8 \u2014 \u099f\u09be\u0995\u09be \u09b0\u09cb\u0997\u09c0\u0995\u09c7 \u09ab\u09c7\u09b0\u09a4 \u09a6\u09bf\u09a4\u09c7 \u09b9\u09ac\u09c7, \u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f \u09aa\u09be\u09a4\u09be \u09a5\u09c7\u0995\u09c7 \u09ab\u09c7\u09b0\u09a4 \u09a6\u09bf\u09a8\u0964",
                ),
                style = MaterialTheme.typography.bodyMedium,
            )
            // Each edit is cut to its first 200 characters before it is stored, so a 250-character
            // paste keeps 200. The field always shows the stored text, and minLines 2 keeps it two
            // lines tall even when empty.
            OutlinedTextField(
                value = reason.value,
                onValueChange = { reason.value = it.take(200) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("Reason", "\u0995\u09be\u09b0\u09a3")) },
                minLines = 2,
            )
        }
    }
}

/*
 * Lays out the report dialog body: a sentence naming who will look into it, a row of reason chips,
 * a note field and an error line. The caller owns the pick, note and error MutableState objects.
 * The send button and submitReport read the same values this content writes, so edits here drive
 * what gets sent.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.settings.ChipRows

@Composable
internal fun PayReportDialogContent(
    request: PayRequest,
    pick: MutableState<String>,
    note: MutableState<String>,
    errorMsg: MutableState<String?>
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            text = (tr(
                "Donara will look into it with ",
                "Donara \u09ac\u09bf\u09b7\u09af\u09bc\u099f\u09be \u09a6\u09c7\u0996\u09ac\u09c7 \u2014 "
            ) + request.bizName.ifBlank {
                // A blank business name falls back to the wording PayText.who gives for the
                // request's kind.
                PayText.who(request.kind)
            }) + tr(".", "-\u098f\u09b0 \u09b8\u09be\u09a5\u09c7 \u0995\u09a5\u09be \u09ac\u09b2\u09c7\u0964"),
            style = MaterialTheme.typography.bodyMedium
        )
        // The current pick is passed as a one-element set. Tapping a chip overwrites pick.value,
        // so only one reason is held at a time.
        ChipRows(
            PayText.REPORT_REASONS,
            setOf(pick.value),
            1,
            { reason: String -> PayText.reportReason(reason) },
            { reason: String -> pick.value = reason }
        )
        OutlinedTextField(
            value = note.value,
            // The note is capped at 300 characters.
            onValueChange = { str -> note.value = str.take(300) },
            modifier = Modifier
                .fillMaxWidth(1f)
                .testTag("pay_report_note"),
            label = { Text("Note") },
            minLines = 2
        )
        // Shows the message submitReport writes on failure. It is set back to null when a new
        // submit starts.
        ErrorText(errorMsg.value)
    }
}

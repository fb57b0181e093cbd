/*
 * Builds the body of the decline dialog. It shows a note that the request remains, a single-line
 * reason field and the current error text. The note and errorMsg states are shared with
 * sendDecline, which trims the note before sending it as the decline reason and writes failure
 * text into errorMsg.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote

@JvmSuppressWildcards
internal class HomeDeclineDialogContent(
    private val note: MutableState<String>,
    private val errorMsg: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            SmallNote(tr("The request stays \u2014 the patient can come to the lab.", "\u0985\u09a8\u09c1\u09b0\u09cb\u09a7 \u09a5\u09be\u0995\u09ac\u09c7 \u2014 \u09b0\u09cb\u0997\u09c0 \u09b2\u09cd\u09af\u09be\u09ac\u09c7 \u098f\u09b8\u09c7 \u09a8\u09ae\u09c1\u09a8\u09be \u09a6\u09c7\u09ac\u09c7\u09a8\u0964"))
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it.take(120) },
                label = { Text(tr("Reason (optional)", "কারণ (ঐচ্ছিক)")) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Reads errorMsg on each recomposition; sendDecline resets it to null when a send
            // starts and fills it when the send fails.
            ErrorText(errorMsg.value)
        }
    }

}

/*
 * Draws the cancel-dialog form from three pieces of state that the caller owns and passes in: the
 * chosen reason key, the note text and the error message. Chip taps and typing write straight into
 * that state, so whatever sends the cancellation reads these values from the state and not from
 * this class. The error line only shows what other code puts into errorMsg.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.rx.RxNetText
import com.garreto.blood.settings.ChipRows

/**
 * The body of the cancel dialog: reason chips, a free-text note and an inline error line.
 */
internal class LabCancelDialog2(
    /** Selected cancel-reason key, if any. */
    private val reason: MutableState<String?>,
    /** The free-text note sent with the cancellation. */
    private val note: MutableState<String>,
    /** The inline error shown under the form when cancelling fails. */
    private val errorMsg: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            SmallNote(tr(
                "The patient will be told why and can send them to another lab.",
                "রোগী কারণটা জানবেন, অন্য ল্যাবে পাঠাতে পারবেন।",
            ))
            val keys = RxNetText.labCancelKeys
            ChipRows(
                options = keys,
                selected = setOfNotNull(reason.value),
                maxPerRow = 1,
                label = { RxNetText.labCancelReason(it) },
                onToggle = { reason.value = it },
            )
            OutlinedTextField(
                value = note.value, onValueChange = { note.value = it.take(120) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("Note (optional)", "নোট (ঐচ্ছিক)"), maxLines = 1) },
                singleLine = true,
            )
            ErrorText(errorMsg.value)
        }
    }
}

/*
 * Lays out the body of a late-arrival dialog as a column: minute chips in a wrapping row, a
 * single-line note field, then an error line. It holds no state of its own. The three MutableState
 * holders come from the caller, so the caller sees the chosen minutes and note and controls the
 * error text.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText

/** Late-minute chips, a note field and an inline error message. */
@OptIn(ExperimentalLayoutApi::class)
internal class LateDialogContent(
    val minState: MutableState<Int?>,
    val noteState: MutableState<String>,
    val errorMsgState: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // FlowRow moves chips onto a new line when they do not fit, and its scope is passed to
            // LateDialogChips as the invoke argument.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { LateDialogChips(minState)(this) }
            OutlinedTextField(
                value = noteState.value,
                onValueChange = { setNote(noteState, it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("Reason (optional)", "কারণ (ঐচ্ছিক়)")) },
                placeholder = { Text(tr("e.g. traffic jam", "যেমন: রাস্তায় জ্যাম")) },
                singleLine = true,
            )
            // The error message is passed as is, even when it is null.
            ErrorText(errorMsgState.value)
        }
    }

    private companion object {
        /** Keeps at most 100 characters of the note. */
        fun setNote(
            noteState: MutableState<String>,
            it: String,
        ) {
            // Longer input is cut rather than refused, so pasting 130 characters keeps the first
            // 100, and the field shows the shorter text because its value reads noteState.
            noteState.value = it.take(100)
        }
    }
}

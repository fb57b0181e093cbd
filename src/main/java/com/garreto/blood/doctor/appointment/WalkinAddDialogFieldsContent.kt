/*
 * Renders the input column of the walk-in dialog. The name and phone fields write straight into
 * the MutableState holders the caller passes in. Chamber chips appear only when there is more than
 * one place, and the last line shows errorMsg. The caller owns all of this state, and this class
 * only reads it during composition and writes it from input callbacks.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote

/**
 * The name + phone fields, the chamber chips, the note and the error line of
 * [WalkinAddDialog].
 */
internal class WalkinAddDialogFieldsContent(
    private val places: List<WalkinPlace>,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val key: MutableState<String>,
    private val errorMsg: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            // The name is capped at 60 characters by take(60), so longer pasted text is cut rather
            // than rejected.
            OutlinedTextField(
                name.value,
                { name.value = it.take(60) },
                modifier = Modifier.fillMaxWidth().testTag("walkin_name"),
                label = { Text(tr("Patient name", "রোগীর নাম")) },
                singleLine = true,
            )
            // A character survives only if it is a digit, a Bengali digit or '+', and then at most
            // 14 are kept. For example, "+880 1711-000000" becomes "+8801711000000", with the
            // space and hyphen dropped.
            OutlinedTextField(
                phone.value,
                // Keeps ASCII and Bengali digits and '+'
                { phone.value = it.filter { c -> c.isDigit() || c in '০'..'৯' || c == '+' }.take(14) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("Phone (optional)", "ফোন (ঐচ্ছিক)")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
            )
            // With zero or one place no chips are drawn, so key keeps the value the caller gave
            // it. The save button stays disabled while that key is blank.
            if (places.size > 1) FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                WalkinPlaceChips(places, key)
            }
            SmallNote(tr(
                "Gets the next serial of this chamber today.",
                "আজ এই চেম্বারের পরের সিরিয়াল পাবেন।",
            ))
            // WalkinAddSaveCoroutine clears errorMsg to null when a save starts and sets it from
            // the failure's userText.
            ErrorText(errorMsg.value)
        }
    }
}

/*
 * Lays out the add-patient form by writing straight into MutableState objects owned by the calling
 * dialog, so each edit is visible to its save logic without extra callbacks. Text input is cut to
 * size and filtered as it is typed rather than rejected. The age unit and gender are picked from
 * two-option chip rows, and the last line shows whatever errorMsg holds.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.settings.ChipRows

/** Dialog body: name, age (years/months), gender, phone + the explanatory note + an error line. */
@Composable
internal fun RxPatientAddDialogContent(
    name: MutableState<String>,
    age: MutableState<String>,
    inMonths: MutableState<Boolean>,
    gender: MutableState<String>,
    phone: MutableState<String>,
    errorMsg: MutableState<String?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        // Input past 80 characters, pasted text included, is silently truncated.
        OutlinedTextField(
            value = name.value, onValueChange = { name.value = it.take(80) },
            modifier = Modifier.fillMaxWidth(), label = { Text(tr("Patient name", "রোগীর নাম")) }, singleLine = true,
        )
        // Age: number plus a Year/Month toggle.
        OutlinedTextField(
            value = age.value, onValueChange = { raw -> age.value = raw.filter(Char::isDigit).take(if (inMonths.value) 2 else 3) },
            modifier = Modifier.fillMaxWidth(),
            label = {
                Text(
                    if (inMonths.value) tr("Age (months)", "বয়স (মাস)") else tr("Age (years)", "বয়স (বছর)"),
                )
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true,
        )
        // The age field caps at two digits in months and three in years, but only on the next
        // keystroke. Switching units does not re-trim, so 120 typed as years stays 120 after
        // picking Months until it is edited.
        ChipRows(
            options = listOf("y", "m"),
            selected = setOf(if (inMonths.value) "m" else "y"),
            onToggle = { inMonths.value = it == "m" },
            label = { if (it == "m") tr("Months", "মাস") else tr("Years", "বছর") },
            maxPerRow = 2,
        )
        // selected always holds one element. While gender is empty it is "", which matches neither
        // option, so no chip is highlighted and Save stays disabled.
        ChipRows(
            options = listOf("male", "female"),
            selected = setOf(gender.value),
            // Tapping the selected gender again clears it.
            onToggle = { gender.value = if (gender.value == it) "" else it },
            label = { RxText.gender(it) },
            maxPerRow = 2,
        )
        // Only length is enforced here; the Phone keyboard is a hint, so any characters can still
        // be entered or pasted.
        OutlinedTextField(
            value = phone.value, onValueChange = { phone.value = it.take(20) },
            modifier = Modifier.fillMaxWidth(), label = { Text(tr("Phone", "ফোন")) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), singleLine = true,
        )
        SmallNote(tr(
            "The patient adds the prescription to their own app with this number and the code.",
            "রোগী এই নম্বর আর কোড দিয়ে নিজের অ্যাপে প্রেসক্রিপশন যোগ করবেন।",
        ))
        // errorMsg is null until a failed save sets it, and submit resets it to null at the start
        // of each attempt.
        ErrorText(errorMsg.value)
    }
}

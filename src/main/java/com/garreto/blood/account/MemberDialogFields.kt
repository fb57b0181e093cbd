/*
 * Renders the editable fields of a family-member form: name, relation, age, gender and phone. Each
 * field reads and writes a MutableState that the caller passes in, so the caller sees every edit.
 * Each change handler caps or filters the typed text before storing it, so the states never hold
 * more than the allowed length. Gender is chosen from two chips, and a delete button appears only
 * when a delete callback is supplied.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.Gender
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.settings.ChipRows

/**
 * Holds no state of its own. Each invoke reads the current values from the five states and writes
 * edits straight back to them.
 */
internal class MemberDialogFields(
    private val onDelete: (() -> Unit)?,
    private val nameState: MutableState<String>,
    private val relationState: MutableState<String>,
    private val ageState: MutableState<String>,
    private val genderState: MutableState<String>,
    private val phoneState: MutableState<String>
) {

    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
        ) {
            val nameText = nameState.value
            var name by nameState
            OutlinedTextField(
                nameText,
                { name = it.take(60) },
                modifier = Modifier
                    .fillMaxWidth(),
                label = { Text(tr("Name", "নাম")) },
                singleLine = true
            )
            val relationText = relationState.value
            var relation by relationState
            val onRelationChange: (String) -> Unit = { relation = it.take(30) }
            OutlinedTextField(
                relationText,
                onRelationChange,
                modifier = Modifier
                    .fillMaxWidth(),
                label = { Text(tr("Relation (Son / Mother …)", "সম্পর্ক (ছেলে / মা …)")) },
                singleLine = true
            )
            val ageText = ageState.value
            var age by ageState
            // Non-digits are dropped before the cap, so "4a5" becomes "45" and "12345" becomes
            // "123". The 0..120 range is not checked here, so "999" can stay in the field.
            val onAgeChange: (String) -> Unit = { age = it.filter { c -> c.isDigit() }.take(3) }
            OutlinedTextField(
                ageText,
                onAgeChange,
                modifier = Modifier
                    .fillMaxWidth(),
                label = { Text(tr("Age", "বয়স")) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                )
            )
            // Genders are stored as these raw keys, and Gender.text supplies the chip labels. An
            // empty string means nothing is selected, and setOf("") matches no chip.
            val genders = listOf("male", "female")
            val selectedGender = genderState.value
            var gender by genderState
            ChipRows(
                genders,
                setOf(selectedGender),
                2,
                { Gender.text(it) },
                // Tapping the selected gender again clears it.
                { option: String -> gender = if (gender == option) "" else option }
            )
            val phoneText = phoneState.value
            var phone by phoneState
            // Only the length is capped, so characters such as "+" and spaces are kept. The phone
            // keyboard type only changes which keyboard is shown and does not restrict input.
            val onPhoneChange: (String) -> Unit = { phone = it.take(20) }
            OutlinedTextField(
                phoneText,
                onPhoneChange,
                modifier = Modifier
                    .fillMaxWidth(),
                label = { Text(tr("Mobile number (optional)", "মোবাইল নম্বর (ঐচ্ছিক)")) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone
                )
            )
            SmallNote(
                tr(
                    "The number given at the chamber \u2014 used to add their prescriptions.",
                    "\u099a\u09c7\u09ae\u09cd\u09ac\u09be\u09b0\u09c7 \u09af\u09c7 \u09a8\u09ae\u09cd\u09ac\u09b0 \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09b9\u09af\u09bc \u2014 \u098f\u099f\u09be \u09a6\u09bf\u09af\u09bc\u09c7 \u09a4\u09be\u0981\u09b0 \u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u09af\u09cb\u0997 \u09b9\u09ac\u09c7\u0964"
                )
            )
            // A null onDelete hides the button entirely instead of showing it disabled.
            if (onDelete != null) {
                TextButton(
                    onClick = onDelete,
                    content = { Text(tr("Remove this member", "এই সদস্যকে সরান")) }
                )
            }
        }
    }
}

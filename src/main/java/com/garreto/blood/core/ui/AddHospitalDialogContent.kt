/*
 * Renders the body of a form for proposing a new hospital, reading and writing only the
 * MutableState holders passed in by the caller, so the caller keeps every value across
 * recompositions and can read them when the form is submitted. invoke binds each holder to a local
 * delegated variable, and every edit goes straight back into the caller's state. The form covers
 * area selection, English and Bangla names, a panel of suggested existing hospitals, a type
 * choice, address and phone. Tapping a suggestion hands that hospital to onExisting instead of
 * editing any field. Text input is trimmed or filtered as it is typed.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Hospital

/**
 * Holds no state of its own: all values live in the constructor's MutableState holders, and
 * suggestions is a plain list fixed when the instance is made.
 */
class AddHospitalDialogContent(
    private val suggestions: List<Hospital>,
    private val districtState: MutableState<String?>,
    private val upazilaIdState: MutableState<Int?>,
    private val unionIdState: MutableState<Int?>,
    private val nameEnState: MutableState<String>,
    private val nameBnState: MutableState<String>,
    private val onExisting: (Hospital) -> Unit,
    private val typeState: MutableState<String>,
    private val addressState: MutableState<String>,
    private val phoneState: MutableState<String>,
    private val errorMsgState: MutableState<String>
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke() {
        // Delegation with `by` makes an assignment such as `district = x` write to
        // districtState.value, which triggers recomposition for anything reading it.
        var district by districtState
        var upazilaId by upazilaIdState
        var unionId by unionIdState
        var nameEn by nameEnState
        var nameBn by nameBnState
        var type by typeState
        var address by addressState
        var phone by phoneState
        // Declared with val because this form only displays the error; setting or clearing it is
        // left to the caller.
        val errorMsg by errorMsgState
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                tr("An admin checks it before it appears in the list.", "অ্যাডমিন যাচাই করার পর তালিকায় আসবে।"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // The callback writes all three area values together, so district, upazila and union
            // are replaced as one selection.
            AreaChips(district, upazilaId, unionId, { newDistrict, newUpazilaId, newUnionId ->
                district = newDistrict
                upazilaId = newUpazilaId
                unionId = newUnionId
            }, false)
            OutlinedTextField(
                nameEn,
                { nameEn = it.take(120) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Name (English)") },
                singleLine = true
            )
            OutlinedTextField(
                nameBn,
                { nameBn = it.take(120) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Name (Bangla)") },
                singleLine = true
            )
            // The panel is left out entirely when the list is empty; this code does not filter
            // suggestions by the typed names.
            if (suggestions.isNotEmpty()) {
                Surface(
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.secondaryContainer
                ) {
                    Column {
                        suggestions.forEach { hospital ->
                            TextButton(
                                onClick = { onExisting(hospital) },
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                // Only the English name is shown for each suggestion, even when a
                                // Bangla name exists.
                                Text(hospital.nameEn)
                            }
                        }
                    }
                }
            }
            Text(tr("Type", "ধরন"), style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Selection is an exact string match, so if typeState holds anything else, such as
                // an empty string, no chip appears selected; tapping the selected chip sets the
                // same value again rather than clearing it.
                listOf("Government", "Private", "Clinic").forEach { option ->
                    FilterChip(
                        selected = type == option,
                        onClick = { type = option },
                        label = { Text(option) }
                    )
                }
            }
            OutlinedTextField(
                address,
                { address = it.take(200) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Address") }
            )
            // Filtering runs before take, so the limit counts only kept characters: "+12 34-5"
            // becomes "+12345".
            OutlinedTextField(
                phone,
                // Keep only digits and '+', at most 15 characters
                { phone = it.filter { c -> c.isDigit() || c == '+' }.take(15) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Phone") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true
            )
            // Placed last so the message appears beneath all the fields.
            ErrorText(errorMsg)
        }
    }
}

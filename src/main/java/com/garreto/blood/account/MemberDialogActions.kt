/*
 * Builds the save button for the member form. On click it collects the five text states into a
 * FamilyMember and passes it to onSave. Name, relation and phone are trimmed, while gender is
 * passed on unchanged.
 */
package com.garreto.blood.account

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr

internal class MemberDialogActions(
    private val onSave: (FamilyMember) -> Unit,
    private val existing: FamilyMember?,
    private val nameState: MutableState<String>,
    private val relationState: MutableState<String>,
    private val ageState: MutableState<String>,
    private val genderState: MutableState<String>,
    private val phoneState: MutableState<String>
) {

    @Composable
    operator fun invoke() {
        TextButton(onClick = {
            onSave(
                FamilyMember(
                    id = existing?.id ?: "",
                    name = nameState.value.trim(),
                    relation = relationState.value.trim(),
                    age = ageState.value.toIntOrNull()?.takeIf { it in 0..120 },
                    gender = genderState.value,
                    phone = phoneState.value.trim()
                )
            )
        }, enabled = nameState.value.isNotBlank(),
            content = { Text(tr("Save", "সেভ")) })
    }
}

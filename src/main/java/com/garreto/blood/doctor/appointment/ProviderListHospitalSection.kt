package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.doctor.CareFilter

/** Stores the typed hospital query, cut to at most 60 characters. */
internal fun updateHospitalQuery(setD: (CareFilter) -> Unit, filter: CareFilter, query: String) {
    // Keeps only the first 60 characters, so a 75-character paste stores its first 60. Shorter
    // input is stored unchanged.
    setD(filter.copy(hospitalQ = query.take(60)))
}

/** Hospital: free-text query plus a pick-from-list button. */
internal class ProviderListHospitalSection(
    private val filter: CareFilter,
    private val setD: (CareFilter) -> Unit,
    private val pickHospital: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        val hospitalQ = filter.hospitalQ
        val onChange =
            kotlin.run {
                // Keyed on filter so the callback copies the current filter. With a stale filter,
                // each keystroke would undo other filter changes made since.
                remember(setD, filter) {
                    // Id 7 reaches the else branch, which calls updateHospitalQuery.
                    ProviderListFilterCallback(setD, filter, 7)
                }
            }
        OutlinedTextField(
            value = hospitalQ,
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = ComposableSingletonsProviderListKt.lambda1,
            leadingIcon = ComposableSingletonsProviderListKt.lambda2,
            singleLine = true,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.Companion,
        ) {
            run {
                val network = filter
                // With no hospital picked, the button shows the localized "choose" prompt.
                // Clicking only raises pickHospital; the picker applies the choice.
                OutlinedButton(
                    onClick = {
                        pickHospital.value = true
                    },
                    content = {
                        val hospitalLabel =
                            network.hospital?.label ?: tr(
                                "Choose from list",
                                "তালিকা থেকে বেছে নিন",
                            )
                        ButtonContent(
                            false,
                            label = hospitalLabel,
                            icon = R.drawable.ic_local_hospital,
                        )
                    },
                )
            }
            run {
                val ifNotNull = filter
                // The clear button appears only once a hospital is set. Clearing resets hospital
                // but keeps the typed query.
                if (ifNotNull.hospital != null) {
                    run {
                        val it = ifNotNull
                        TextButton(
                            onClick = {
                                setD(
                                    it.copy(hospital = null),
                                )
                            },
                            content = ComposableSingletonsProviderListKt.lambda3,
                        )
                    }
                }
            }
        }
    }
}

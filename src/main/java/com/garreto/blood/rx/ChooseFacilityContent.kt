/*
 * Shows the label of the facility picker button: the chosen facility's name once a facility id is
 * set, otherwise an English and Bengali prompt to pick from the DGHS list, both with a hospital
 * icon.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal class ChooseFacilityContent(
    private val facilityId: MutableState<String?>,
    private val name: MutableState<String>
) {
    @Composable
    internal operator fun RowScope.invoke() {
        ButtonContent(
            false,
            if (facilityId.value != null) {
                name.value
            } else {
                tr(
                    "Choose from the DGHS list",
                    "স্বাস্থ্য অধিদপ্তরের তালিকা থেকে বেছে নিন"
                )
            },
            R.drawable.ic_local_hospital
        )
    }
}

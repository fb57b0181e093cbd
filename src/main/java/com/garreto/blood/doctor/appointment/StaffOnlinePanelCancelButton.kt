/*
 * Renders a localized Cancel text button that sets the shared asking state to null and is disabled
 * while the shared busy flag is true.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

internal class StaffOnlinePanelCancelButton(
    private val asking: MutableState<Boolean?>,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = { asking.value = null }, enabled = !busy.value) { Text(tr("Cancel", "বাতিল")) }
    }
}

/*
 * Renders a Cancel button that sets asking to null and ticked to an empty set in a single click.
 * The button is disabled while the busy state passed in is true.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

// Dismisses the pending question and clears the ticked selection.
private class StaffOnlineClearButton(
    private val asking: MutableState<StaffAppointment?>,
    private val ticked: MutableState<Set<String>>,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        TextButton(
            onClick = { asking.value = null; ticked.value = emptySet() },
            enabled = !busy.value,
        ) {
            Text(tr("Cancel", "বাতিল"))
        }
    }
}

/*
 * Renders the cancel action of a remove confirmation: clicking clears the shared askRemove flag,
 * and the button is disabled while busy is set.
 */
package com.garreto.blood.ambulance

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

@Composable
internal fun AmbulanceCancelRemoveButton(askRemove: MutableState<Boolean>, busy: MutableState<Boolean>) {
    TextButton(onClick = { askRemove.value = false }, enabled = !busy.value) { Text(tr("Cancel", "বাতিল")) }
}

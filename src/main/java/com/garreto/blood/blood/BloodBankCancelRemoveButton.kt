/*
 * Renders a Cancel button that sets the shared askRemove state to false and stays disabled while
 * busy is true.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.TextButton
import androidx.compose.material3.Text
import com.garreto.blood.core.tr

internal class BloodBankCancelRemoveButton(
    private val askRemove: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Disabled while busy is set, including while a delete is running if this state is shared
        // with BloodBankRemoveButton.
        TextButton(
            onClick = remember { { askRemove.value = false } },
            enabled = !busy.value,
        ) { Text(tr("Cancel", "বাতিল")) }
    }
}

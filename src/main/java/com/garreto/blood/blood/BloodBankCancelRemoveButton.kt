package com.garreto.blood.blood

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.TextButton

/**
 * Closes the removal prompt without deleting. It is disabled while a delete is running.
 */
private class BloodBankCancelRemoveButton(
    private val askRemove: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = remember { { askRemove.value = false } },
            enabled = !busy.value,
        ) { CancelRemoveBloodBankLabel() }
    }
}

/*
 * No-argument callback that clears the editor's focused row id by setting the shared state to
 * null.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState

internal class LabPricesEditorFocusClearer(
    private val focusId: MutableState<Long?>
) : Function0<Unit> {
    override fun invoke() {
        val focusId = focusId
        focusId.value = null
    }
}

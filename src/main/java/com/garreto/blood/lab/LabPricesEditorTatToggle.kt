/*
 * Callback that marks one row as the open TAT target by storing its id in tatOpen.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState

internal class LabPricesEditorTatToggle(
    private val row: PriceRow,
    private val tatOpen: MutableState<Long?>
) : Function0<Unit> {
    override fun invoke() {
        val row = row
        val tatOpen = tatOpen
        tatOpen.value = row.id
    }
}

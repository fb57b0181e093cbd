/*
 * Callback bound to one row. Given a transform, it asks LabPricesEditorSet to apply that transform
 * to the row with this row's id, using the shared editor states.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState

internal class LabPricesEditorRowUpdater(
    private val row: PriceRow,
    private val rows: MutableState<List<PriceRow>>,
    private val dirty: MutableState<Boolean>,
    private val infoMsg: MutableState<String?>
) : Function1<Function1<PriceRow, PriceRow>, Unit> {
    override fun invoke(f: (PriceRow) -> PriceRow) {
        val rows = rows
        val dirty = dirty
        val infoMsg = infoMsg
        val row = row
        LabPricesEditorSet(rows, dirty, infoMsg, row.id, f)
    }
}

/*
 * Callback that removes one row from the editor. It keeps every row whose id differs from the
 * captured row's id and then commits the new list through LabPricesEditorChange.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState

internal class LabPricesEditorRowRemover(
    private val rows: MutableState<List<PriceRow>>,
    private val row: PriceRow,
    private val dirty: MutableState<Boolean>,
    private val infoMsg: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        val rows = rows
        val row = row
        val f: Function1<PriceRow, Boolean> = { it: PriceRow -> it.id != row.id }
        val result = rows.value
        val destination = ArrayList<PriceRow>()
        for (element: PriceRow in result) {
            if (f(element)) {
                destination.add(element)
            }
        }
        // Every row with that id is dropped. If no row matches, an equal copy of the list is still
        // committed.
        LabPricesEditorChange(rows, dirty, infoMsg, destination)
    }
}

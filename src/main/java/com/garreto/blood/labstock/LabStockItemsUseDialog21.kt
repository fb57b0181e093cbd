/*
 * Draws the fields of the use dialog in order: a goods picker when no item was given, the stock on
 * hand for g, a quantity field, a note field and the error. Tapping the picker only sets picking.
 * Edits are written into qty and note unchanged.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.ErrorText

internal class LabStockItemsUseDialog21(
    private val item: StockGood?,
    private val g: StockGood?,
    private val picking: MutableState<Boolean>,
    private val qty: MutableState<String>,
    private val note: MutableState<String>,
    private val err: MutableState<String?>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The good is only picked here when the dialog was not opened for one.
        if (item == null) PickBox(
            LabStockText.goods(),
            g?.name,
            remember { { picking.value = true } },
            "stock_use_goods",
        )
        // This line appears once a good is known, whether it was given or picked. It formats have
        // with the good's unit through LabStockText.qty.
        if (g != null) SmallLine(LabStockText.inStock(LabStockText.qty(g.have, g.unit)))

        NumField(
            qty.value,
            remember { { it: String -> qty.value = it } },
            LabStockText.howMuch(),
            "stock_use_qty",
        )
        NoteField(
            note.value,
            remember { { it: String -> note.value = it } },
        )
        ErrorText(err.value)
    }
}

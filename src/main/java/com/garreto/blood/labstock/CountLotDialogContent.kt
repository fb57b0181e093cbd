/*
 * Lays out the lot recount form: the lot's current quantity with its unit, a numeric field for the
 * amount found, a note field and any error. Each field writes straight back into the caller's
 * state holders.
 */
package com.garreto.blood.labstock

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ErrorText

@Composable
internal fun CountLotDialogContent(
    lot: StockLot,
    good: StockGood,
    qty: MutableState<String>,
    note: MutableState<String>,
    err: MutableState<String?>,
) {
    FormColumn {
        SmallLine(LabStockText.nowInLot(LabStockText.qty(lot.qty, good.unit)), MaterialTheme.colorScheme.onSurface)
        NumField(
            qty.value,
            { qty.value = it },
            LabStockText.howManyFound(),
            "stock_count_qty",
        )
        NoteField(note.value, { note.value = it })
        ErrorText(err.value)
    }
}

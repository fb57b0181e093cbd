/*
 * Each input writes straight back into the MutableState passed for it, so the caller reads the
 * chosen lot, quantity and reason from its own states. With a fixed lot no choice is offered and
 * lotState is left untouched.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.ErrorText

// Form body of the write-off dialog: lot choice (or the fixed lot), quantity, reason and error line.
@Composable
internal fun ColumnScope.WriteOffFormContent(
        fixed: StockLot?,
        good: StockGood,
        lotState: MutableState<String>,
        qtyState: MutableState<String>,
        reasonState: MutableState<String>,
        errState: MutableState<String?>,
) {
    // The label is shown whether the lot is fixed or chosen.
    FieldLabel(LabStockText.fromWhichLot())
    if (fixed != null) {
        SmallLine(
                LabStockText.lotChoice(fixed, good.unit),
                MaterialTheme.colorScheme.onSurface
        )
    } else {
        // Id-to-lot map for the chip labels; if two lots share an id the later one wins. With lots
        // A and B the options are "", "A", "B", and "" misses the map and gets the expiredFirst
        // label.
        val lotsById = good.lots.associateBy { it.id }
        // The empty id stands for "expired first".
        ChoiceChips(
                listOf("") + good.lots.map { it.id },
                lotState.value,
                remember(lotsById, good) {
                    { id: String ->
                        lotsById[id]?.let { LabStockText.lotChoice(it, good.unit) }
                                ?: LabStockText.expiredFirst()
                    }
                },
                "stock_off_lot",
                remember { { value: String -> lotState.value = value } },
        )
    }
    // The quantity stays raw text here with no parsing or checking; the setter is remembered
    // without keys, so callers must keep passing the same qtyState object.
    NumField(
            qtyState.value,
            remember { { value: String -> qtyState.value = value } },
            LabStockText.howMuch(),
            "stock_off_qty"
    )
    // Reason text is optional, per its label, and written back as typed.
    NoteField(
            reasonState.value,
            remember { { value: String -> reasonState.value = value } },
            LabStockText.reasonOptional(),
            "stock_off_reason"
    )
    // Shows whatever message errState currently holds.
    ErrorText(errState.value)
}

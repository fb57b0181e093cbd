/*
 * Renders the add-count dialog's save button and wires it to a click handler that launches the
 * save; the button is enabled only when the quantity is positive.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun AddCountDialogSaveButton(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    good: StockGood,
    q: Double?,
    c: Double?,
    expiry: MutableState<String>,
    note: MutableState<String>,
    onSaved: (Boolean, StockGood) -> Unit,
) {
    SaveButton(
        LabStockText.save(),
        busy.value,
        // Quantity must be a positive number; cost is optional but must be a number when given.
        q != null && !q.isNaN() && q > 0.0 && (c == null || !c.isNaN()),
        "stock_add_save",
        remember(scope, good, q, c, onSaved) {
            AddCountDialogSaveLambda(scope, busy, err, good, q, c, expiry, note, onSaved)
        },
    )
}

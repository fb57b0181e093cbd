/*
 * Shows the count dialog's save button, enabled only when q is non-null, not NaN and at least
 * zero. Tapping it launches countLotSave in the given scope with the shared busy, err and note
 * states.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Save button for [CountLotDialog]. */
@Composable
internal fun CountLotDialogSave(
    q: Double?,
    scope: CoroutineScope,
    lot: StockLot,
    onSaved: (Boolean, StockGood) -> Unit,
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    note: MutableState<String>,
) {
    // The click lambda is remembered against scope, lot, q and onSaved, so a changed q rebuilds it
    // and the save sends the current count; q = -1.0 or NaN leaves the button disabled.
    SaveButton(
        LabStockText.save(),
        busy.value,
        q != null && !q.isNaN() && q >= 0.0,
        "stock_count_save",
        remember(scope, lot, q, onSaved) {
            { scope.launch { countLotSave(busy, err, lot, q, note, onSaved) } }
        },
    )
}

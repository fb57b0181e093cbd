/*
 * Shows the detail of one expanded purchase and turns its outcomes into changes of shared state,
 * mainly by incrementing the again counter.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** A receipt expanded — shows what it carried. */
@Composable
private fun ColumnScope.LabStockBuyPage8(
    can: LabStockCan,
    onSelect: (StockPurchase?) -> Unit,
    units: androidx.compose.runtime.MutableState<Map<String, String>>,
    again: MutableIntState,
    p: StockPurchase,
) {
    // Paying only bumps the counter, so the receipt stays selected. Removing first clears the
    // selection with onSelect(null), then bumps the counter.
    PurchaseDetail(
        p = p, can = can, units = units.value,
        onPaid = { again.intValue += 1 },
        onRemoved = {
            onSelect(null)
            again.intValue += 1
        },
    )
}

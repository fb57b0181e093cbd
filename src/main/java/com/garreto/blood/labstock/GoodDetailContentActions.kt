/*
 * Lays out the good-level action buttons inside a flow row, each group shown only when its
 * LabStockCan flag is set. Buy needs both a non-null onBuy and the purchase flag, the use,
 * write-off and add-count trio needs count, and edit and remove need goods.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.R
import com.garreto.blood.core.ui.SmallAction

/** Good-level action row: buy, use, write off, count, edit, remove. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.GoodDetailContentActions(
    can: LabStockCan,
    onUse: () -> Unit,
    onWriteOff: (StockLot?) -> Unit,
    onAddCount: () -> Unit,
    onEdit: () -> Unit,
    onRemove: () -> Unit,
    onBuy: (() -> Unit)?,
) {
    // Buy takes the primary style when shown.
    if (onBuy != null && can.purchase) {
        SmallAction(
            LabStockText.buy(), R.drawable.ic_storefront, onBuy,
            Modifier.testTag("stock_buy"), primary = true,
        )
    }
    // Use is primary only when no onBuy was passed, whatever can.purchase says.
    if (can.count) {
        SmallAction(LabStockText.writeUse(), R.drawable.ic_edit_note, onUse, Modifier.testTag("stock_use"), primary = onBuy == null)
        // The good-row write-off passes null, meaning no particular lot; the wrapper is remembered
        // per onWriteOff so it is not rebuilt on every recomposition.
        SmallAction(
            LabStockText.writeOff(), R.drawable.ic_delete,
            remember(onWriteOff) { { onWriteOff(null) } }, Modifier.testTag("stock_write_off"),
        )
        SmallAction(LabStockText.addCounted(), R.drawable.ic_add, onAddCount, Modifier.testTag("stock_add_count"))
    }
    if (can.goods) {
        SmallAction(LabStockText.edit(), R.drawable.ic_edit, onEdit, Modifier.testTag("stock_edit"))
        // Removal is drawn with the red style, unlike the other actions.
        RedAction(LabStockText.removeGoods(), R.drawable.ic_delete, onRemove, Modifier.testTag("stock_remove"))
    }
}

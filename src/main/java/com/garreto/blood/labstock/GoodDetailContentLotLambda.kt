/*
 * Stacks a good's action row above one LotLine per lot, with every lot measured in the good's
 * unit.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable

/** Renders a good's action row and its lots. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun GoodDetailContent(
    good: StockGood,
    lots: List<StockLot>,
    can: LabStockCan,
    onKeepLot: (StockLot) -> Unit = {},
    onWriteOffLot: (StockLot) -> Unit = {},
    onUse: () -> Unit,
    onWriteOff: (StockLot?) -> Unit,
    onAddCount: () -> Unit,
    onEdit: () -> Unit,
    onRemove: () -> Unit,
    onBuy: (() -> Unit)? = null,
) {
    Column {
        FlowRow {
            // The good-level callbacks pass straight through; onBuy defaults to null, which hides
            // buy and gives use the primary style.
            GoodDetailContentActions(can, onUse, onWriteOff, onAddCount, onEdit, onRemove, onBuy)
        }
        // Each line closes over its own lot, so its count and write-off call onKeepLot and
        // onWriteOffLot with it; both default to no-ops.
        lots.forEach { lot ->
            LotLine(lot, good.unit, can, onCount = { onKeepLot(lot) }, onWriteOff = { onWriteOffLot(lot) })
        }
    }
}

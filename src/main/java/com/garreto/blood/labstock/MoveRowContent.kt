/*
 * Draws one stock move's detail, with the unit looked up by the move's item id. The unit is null
 * when the map has no entry for that id.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

private class MoveRowContent(
    private val units: Map<String, String>,
    private val can: LabStockCan,
    private val onSelect: (StockMove?) -> Unit,
    private val again: MutableIntState,
) {
    @Composable
    fun ColumnScope.Content(m: StockMove) {
        val unit = units[m.itemId]
        MoveDetail(
            m = m,
            unit = unit,
            can = can,
            onRemoved = {
                onSelect(null)
                again.intValue = again.intValue + 1
            },
        )
    }
}

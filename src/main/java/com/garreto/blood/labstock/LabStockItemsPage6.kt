package com.garreto.blood.labstock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class LabStockItemsPage6(
    private val can: LabStockCan,
    private val onSelect: (StockGood?) -> Unit,
    private val items: MutableState<List<StockGood>?>,
) {
    /**
     * Detail of the selected good. An edited good replaces its entry in the loaded
     * list; a removed good is dropped from the list and the selection is cleared.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope, g: StockGood) {
        // While items is null, neither a replace nor a remove changes it.
        GoodDetail(
            g = g,
            can = can,
            onReplaced = remember {
                { n: StockGood ->
                    items.value = items.value?.map { if (it.id == n.id) n else it }
                }
            },
            onRemoved = remember(g, onSelect) {
                {
                    // Keyed on g so the removal drops the currently shown good, not one captured
                    // earlier.
                    items.value = items.value?.filter { it.id != g.id }
                    // The selection is cleared after the list is updated.
                    onSelect(null)
                }
            },
        )
    }
}

/*
 * Turns a row's on/off switch callback into a launch in the given scope. The launched work hands
 * the row, the chosen value and the shared busy, list and error states to toggleStockItem. Each
 * call starts its own coroutine.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches the active toggle for one stock row. */
internal class StockToggleHandler(
    private val scope: CoroutineScope,
    private val item: StockItem,
    private val busyId: MutableState<String?>,
    private val toggle: suspend (StockItem, Boolean) -> StockItem,
    private val items: MutableState<List<StockItem>?>,
    private val errorMsg: MutableState<String?>,
) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        // The callback returns at once, and all state changes happen later inside the coroutine.
        scope.launch { toggleStockItem(item, busyId, toggle, on, items, errorMsg) }
    }
}

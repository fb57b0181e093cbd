/*
 * Builds one row of a lazy stock list for a given index, choosing the row's actions from staff
 * permissions and screen state. Each action is a remembered handler object that writes into
 * MutableState holders it shares with the caller, and StockItemRow draws the result.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.work.StaffSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StockItemsItemContent(
    private val items: List<StockItem>,
    private val coroutineScope: CoroutineScope,
    private val toggle: suspend (StockItem, Boolean) -> StockItem,
    private val busyId: MutableState<String?>,
    private val itemsState: MutableState<List<StockItem>?>,
    private val errorMsg: MutableState<String?>,
    private val editing: MutableState<Pair<StockDraft, StockItem?>?>,
    private val adjusting: MutableState<StockItem?>,
    private val moving: MutableState<StockItem?>,
    private val shops: MutableState<List<OtherShop>?>,
    private val sending: MutableState<StockItem?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Every row compares against one shared busyId, so only rows with that id appear busy.
        val busy = (busyId.value == item.id)
        val canToggle = StaffSession.can("count")
        // Keyed on scope, item and toggle, so the handler is rebuilt only when one of them
        // changes.
        val onAvail = if (canToggle) remember(coroutineScope, item, toggle) {
            StockToggleHandler(coroutineScope, item, busyId, toggle, itemsState, errorMsg)
        } else null
        val onEdit = if (StaffSession.can("prices")) remember(item) {
            EditAction(item, editing)
        } else null
        val onAdjust = if (StaffSession.can("count")) remember(item) {
            AdjustAction(item, adjusting)
        } else null
        val onMove = if (StaffSession.can("count")) remember(item) {
            MoveAction(item, moving)
        } else null
        // Sending needs at least one target shop and some stock on hand
        val onSend = if (!shops.value.isNullOrEmpty() && (item.qty ?: 0.0) > 0.0) remember(item) {
            SendAction(item, sending)
        } else null
        // Availability passes the opposite of the row's inStock flag. Adjust falls back to an
        // empty lambda rather than null.
        StockItemRow(item, busy, { onAvail?.invoke(!it.inStock) }, onEdit, onAdjust ?: {}, onMove, onSend)
    }
}

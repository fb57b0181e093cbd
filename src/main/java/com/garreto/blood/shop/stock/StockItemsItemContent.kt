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
    private val toggle: suspend (Long, Boolean) -> StockItem,
    private val busyId: MutableState<Long?>,
    private val itemsState: MutableState<List<StockItem>>,
    private val errorMsg: MutableState<String?>,
    private val editing: MutableState<StockItem?>,
    private val adjusting: MutableState<StockItem?>,
    private val moving: MutableState<StockItem?>,
    private val shops: MutableState<List<String>>,
    private val sending: MutableState<StockItem?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val busy = (busyId.value == item.id)
        val canToggle = StaffSession.can("count")
        val onAvail = if (canToggle) remember(coroutineScope, item, toggle) {
            ToggleStockItem(coroutineScope, item, busyId, toggle, itemsState, errorMsg)
        } else null
        val onEdit = if (StaffSession.can("prices")) remember(item) {
            EditStockItem(item, editing)
        } else null
        val onAdjust = if (StaffSession.can("count")) remember(item) {
            AdjustStockItem(item, adjusting)
        } else null
        val onMove = if (StaffSession.can("count")) remember(item) {
            MoveStockItem(item, moving)
        } else null
        // Sending needs at least one target shop and some stock on hand
        val onSend = if (shops.value.isNotEmpty() && (item.qty ?: 0.0) > 0.0) remember(item) {
            SendStockItem(item, sending)
        } else null
        StockItemRow(item, busy, onAvail, onEdit, onAdjust, onMove, onSend)
    }

    fun ToggleStockItem(
        coroutineScope: CoroutineScope,
        item: StockItem,
        busyId: MutableState<Long?>,
        toggle: suspend (Long, Boolean) -> StockItem,
        itemsState: MutableState<List<StockItem>>,
        errorMsg: MutableState<String?>
    ): (Boolean) -> Unit {
        return { available ->
            coroutineScope.launch {
                busyId.value = item.id
                try {
                    val updated = toggle(item.id, available)
                    itemsState.value = itemsState.value.map { if (it.id == updated.id) updated else it }
                } catch (e: Exception) {
                    errorMsg.value = "خطای شبکه"
                }
                busyId.value = null
            }
        }
    }

    fun EditStockItem(item: StockItem?, editing: MutableState<StockItem?>?): () -> Unit {
        return { editing!!.value = item }
    }

    fun AdjustStockItem(item: StockItem?, adjusting: MutableState<StockItem?>?): () -> Unit {
        return { adjusting!!.value = item }
    }

    fun MoveStockItem(item: StockItem?, moving: MutableState<StockItem?>?): () -> Unit {
        return { moving!!.value = item }
    }

    fun SendStockItem(item: StockItem?, sending: MutableState<StockItem?>?): () -> Unit {
        return { sending!!.value = item }
    }
}

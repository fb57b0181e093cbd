package com.garreto.blood.shop.stock

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.work.StaffSession
import java.util.Locale
import kotlin.Pair
import kotlin.collections.sortedWith
import kotlinx.coroutines.CoroutineScope

// Shows a toast, asks the pharmacy books to refresh and reloads the stock list.
private fun onStockChanged(context: Context, reloadKey: MutableIntState, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    // Both counters are bumped: the shared books refresh counter and this screen's reload key,
    // e.g. 5 becomes 6. Any change in the key reloads the list.
    PharmacyBooks.refresh.intValue++
    setReloadKey(reloadKey, reloadKey(reloadKey) + 1)
}

internal fun stockFilter(state: MutableState<StockFilter?>): StockFilter? = state.value

internal fun setStockFilter(state: MutableState<StockFilter?>, filter: StockFilter?) {
    state.value = filter
}

internal fun firstText(state: MutableState<String?>): String? = state.value

internal fun setFirstText(state: MutableState<String?>, text: String?) {
    state.value = text
}

internal fun secondText(state: MutableState<String?>): String? = state.value

internal fun setSecondText(state: MutableState<String?>, text: String?) {
    state.value = text
}

internal fun thirdText(state: MutableState<String?>): String? = state.value

internal fun setThirdText(state: MutableState<String?>, text: String?) {
    state.value = text
}

private fun editorEntry(state: MutableState<Pair<*, *>?>): Pair<*, *>? = state.value

internal fun setEditorEntry(state: MutableState<Pair<*, *>?>, pair: Pair<*, *>?) {
    state.value = pair
}

private fun selectedItem(state: MutableState<StockItem?>): StockItem? = state.value

internal fun setSelectedItem(state: MutableState<StockItem?>, item: StockItem?) {
    state.value = item
}

private fun showAddDialog(state: MutableState<Boolean>): Boolean = state.value

internal fun setShowAddDialog(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}

private fun actionItem(state: MutableState<StockItem?>): StockItem? = state.value

internal fun setActionItem(state: MutableState<StockItem?>, item: StockItem?) {
    state.value = item
}

private fun detailItem(state: MutableState<StockItem?>): StockItem? = state.value

internal fun setDetailItem(state: MutableState<StockItem?>, item: StockItem?) {
    state.value = item
}

internal fun otherShops(state: MutableState<List<OtherShop>?>): List<OtherShop>? = state.value

private fun setOtherShops(state: MutableState<List<OtherShop>?>, list: List<OtherShop>?) {
    state.value = list
}

internal fun transfers(state: MutableState<List<ShopTransfer>>): List<ShopTransfer> = state.value

private fun setTransfers(state: MutableState<List<ShopTransfer>>, list: List<ShopTransfer>) {
    state.value = list
}

internal fun stockFlags(state: MutableState<List<StockFlag>?>): List<StockFlag>? = state.value

internal fun setStockFlags(state: MutableState<List<StockFlag>?>, list: List<StockFlag>?) {
    state.value = list
}

private fun stockItems(state: MutableState<List<StockItem>?>): List<StockItem>? = state.value

private fun setStockItems(state: MutableState<List<StockItem>?>, list: List<StockItem>?) {
    state.value = list
}

private fun stockListContent(
    expiryItems: List<StockItem>?,
    allItems: List<StockItem>?,
    shownItems: List<StockItem>,
    scope: CoroutineScope,
    onHeaderAction: Function2<*, *, *>,
    colors: ColorScheme,
    sectionState: MutableState<StockFilter?>,
    queryState: MutableState<String?>,
    typeState: MutableState<String?>,
    filterState: MutableState<StockFilter?>,
    shopsState: MutableState<List<OtherShop>?>,
    areaState: MutableState<String?>,
    shopIdState: MutableState<String?>,
    reloadKey: MutableIntState,
    onItemAction: Function3<*, *, *, Unit>,
    firstItemState: MutableState<StockItem?>,
    secondItemState: MutableState<StockItem?>,
    thirdItemState: MutableState<StockItem?>,
    fourthItemState: MutableState<StockItem?>,
    fifthItemState: MutableState<StockItem?>,
    transfersState: MutableState<List<ShopTransfer>>,
    lazyColumn: LazyListScope,
) {
    lazyColumn.item(key = "head") {
        StockListHeader(scope, onHeaderAction, allItems, shownItems, colors, sectionState, queryState, typeState, filterState, shopsState, areaState, shopIdState)
    }
    // This check runs before the loading check, so the expiry count prompt shows even while
    // allItems is null. It needs the EXP filter, no expiry list yet, and the "count" permission;
    // otherwise the other branches apply.
    if (stockFilter(filterState) == StockFilter.EXP && expiryItems == null && StaffSession.can("count")) {
        lazyColumn.item(key = "expiry") { ExpiryCountPrompt(reloadKey) }
    } else if (allItems == null) {
        lazyColumn.item(key = "load") { StockListLoading() }
    } else if (allItems.isEmpty()) {
        lazyColumn.item(key = "empty") { EmptyStockPrompt(reloadKey) }
    } else if (shownItems.isEmpty()) {
        lazyColumn.item(key = "nomatch") { NoMatchingStock() }
    } else {
        // Only the first 400 rows are drawn; a hint follows when more match.
        val firstRows: List<StockItem> = shownItems.take(400)
        // Item ids are used as lazy list keys, so they must be unique within shownItems. Compose
        // rejects duplicate keys.
        lazyColumn.items(firstRows, key = ::stockItemKey) { item ->
            StockItemRow(item, scope, onItemAction, shopIdState, firstItemState, shopsState, typeState, secondItemState, thirdItemState, fourthItemState, fifthItemState)
        }
        // With 450 matches, rows 1–400 are drawn and the hint follows. With exactly 400 matches,
        // no hint is shown.
        if (shownItems.size > 400) {
            lazyColumn.item(key = "more") { MoreStockHint() }
        }
    }
    // Incoming transfers are added after every branch, including loading and empty, whenever the
    // transfer list is non-empty.
    if (!transfers(transfersState).isEmpty()) {
        lazyColumn.item(key = "transfers") { IncomingTransfers(allItems, transfersState) }
    }
}

private fun stockItemKey(item: StockItem): Any = item.id

private fun closeDetail(state: MutableState<StockItem?>) {
    setDetailItem(state, null)
}

private fun closeDetailAndReload(state: MutableState<StockItem?>, reloadKey: MutableIntState) {
    setDetailItem(state, null)
    // Same two bumps as onStockChanged, but without a toast.
    PharmacyBooks.refresh.intValue++
    setReloadKey(reloadKey, reloadKey(reloadKey) + 1)
}

private fun closeEditor(state: MutableState<Pair<*, *>?>) {
    setEditorEntry(state, null)
}

private fun onEditorSaved(
    state: MutableState<Pair<*, *>?>,
    context: Context,
    reloadKey: MutableIntState,
    item: StockItem,
) {
    // The saved item is not used here. The list is reloaded through the reload key instead.
    setEditorEntry(state, null)
    onStockChanged(context, reloadKey, tr("Saved", "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09c7\u099b\u09c7"))
}

private fun onEditorDeleted(
    state: MutableState<Pair<*, *>?>,
    context: Context,
    reloadKey: MutableIntState,
) {
    setEditorEntry(state, null)
    onStockChanged(context, reloadKey, tr("Deleted", "\u09ae\u09cb\u099b\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7"))
}

private fun editorToSelected(
    state: MutableState<Pair<*, *>?>,
    selectedState: MutableState<StockItem?>,
    item: StockItem,
) {
    // The editor entry is cleared before the item moves to the selection state.
    setEditorEntry(state, null)
    setSelectedItem(selectedState, item)
}

private fun editorToAction(
    state: MutableState<Pair<*, *>?>,
    actionState: MutableState<StockItem?>,
    item: StockItem,
) {
    // The editor entry is cleared before the item becomes the action item.
    setEditorEntry(state, null)
    setActionItem(actionState, item)
}

private fun closeAction(state: MutableState<StockItem?>) {
    setActionItem(state, null)
}

internal fun reloadKey(state: MutableIntState): Int = state.intValue

private fun closeSelected(state: MutableState<StockItem?>) {
    setSelectedItem(state, null)
}

private fun onSelectedSaved(
    state: MutableState<StockItem?>,
    context: Context,
    reloadKey: MutableIntState,
) {
    setSelectedItem(state, null)
    onStockChanged(context, reloadKey, tr("Saved", "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09c7\u099b\u09c7"))
}

private fun closeAddDialogAndReload(state: MutableState<Boolean>, reloadKey: MutableIntState) {
    setShowAddDialog(state, false)
    // Only the local reload key is bumped here. PharmacyBooks.refresh is left unchanged.
    setReloadKey(reloadKey, reloadKey(reloadKey) + 1)
}

internal fun setReloadKey(state: MutableIntState, value: Int) {
    state.intValue = value
}

// Closes the add dialog and opens the editor with the new draft and no existing item.
private fun openDraftInEditor(
    state: MutableState<Boolean>,
    editorState: MutableState<Pair<*, *>?>,
    draft: StockDraft,
) {
    setShowAddDialog(state, false)
    setEditorEntry(editorState, Pair(draft, null))
}

private fun refreshBooks() {
    PharmacyBooks.refresh.intValue++
}

// Replaces the item with the same id, or adds it and keeps the list sorted by name.
internal fun replaceStockItem(state: MutableState<List<StockItem>?>, item: StockItem) {
    // While the list is still null (not loaded), the item is dropped rather than starting a
    // one-item list.
    val list = stockItems(state) ?: return
    val index = list.indexOfFirst { it.id == item.id }
    // An existing id is replaced at its current index without re-sorting, so a renamed item keeps
    // its old position.
    val updated = if (index >= 0) {
        val copy = list.toMutableList()
        copy.set(index, item)
        copy
    } else {
        // Only a newly added item triggers a re-sort. Names are compared after lowercasing with
        // Locale.ROOT, so "aspirin" and "Aspirin" count as equal. The sort is stable, so the new
        // item lands after existing items with an equal name.
        val sorted = (list + item).sortedWith { first, second -> return@sortedWith compareValues(first.name.lowercase(Locale.ROOT), second.name.lowercase(Locale.ROOT)) }
        sorted
    }
    setStockItems(state, updated)
}

/*
 * Builds the pharmacy "Products & stock" screen in Compose: a lazy list of stock rows with a
 * header, one status row and a transfers section, plus the dialogs that rows and buttons open.
 * StockItemsContent remembers all screen state as MutableState holders and passes them to
 * stockListContent and the dialogs, and the small getter and setter helpers just read or write
 * those holders. Loading runs in a LaunchedEffect keyed on a reload counter, so any handler that
 * bumps the counter reloads items, flags and transfers. A dialog shows while its holder is
 * non-null or true and closes when the holder is cleared. Handlers that change stock also bump
 * PharmacyBooks.refresh. MonthYearDialog and MonthYearField edit an optional expiry held as a
 * zero-padded "year-month" string.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.NumberStepper
import com.garreto.blood.work.PrimaryAction
import com.garreto.blood.core.ui.RoundPill
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.work.testTagsAsIds
import java.util.Calendar
import java.util.Locale
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.work.StaffSession
import kotlin.Pair
import kotlin.collections.sortedWith
import kotlinx.coroutines.CoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import kotlin.math.floor
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.SmallNote
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Shows AddProductContent in a full-screen dialog. A picked name becomes a StockDraft with only
 * its name set, and the back bar and onDismiss close the dialog without picking.
 */
@Composable
fun AddProductDialog(have: Set<String>, onDismiss: () -> Unit,
    onPick: (StockDraft) -> Unit, onAdded: () -> Unit) {
    FullScreenDialog(onDismiss) {
        Column(Modifier.fillMaxSize().testTagsAsIds(), Arrangement.Top, Alignment.Start) {
            BackTopBar(tr("Add a product", "পণ্য যোগ করুন"), onDismiss)
            AddProductContent(have, { onPick(StockDraft(name = it)) }, onAdded)
        }
    }
}

/** Expiry status tag — Expired / Expiring soon. */
@Composable
fun ExpiryTag(i: StockItem) {
    val cs = MaterialTheme.colorScheme
    // There is no else branch, so an item that is neither expired nor near expiry shows no tag.
    // Expired is checked first, so an item with both flags set shows only "Expired".
    when {
        i.expired -> Tag(tr("Expired", "মেয়াদ শেষ"), cs.errorContainer, cs.onErrorContainer)
        i.nearExpiry -> { val (bg, fg) = nearExpiryColors(); Tag(tr("Expiring soon", "মেয়াদ শেষ হচ্ছে"), bg, fg) }
    }
}

/** Optional month-year expiry (split + controlled). */
@Composable
fun MonthYearDialog(initial: String?, onPick: (String) -> Unit, onDismiss: () -> Unit) {
    // The current year is read on each composition and anchors the stepper bounds below.
    val now = Calendar.getInstance().get(Calendar.YEAR)
    val parts = initial?.split("-")
    // The initial text is split on "-" into year and month parts. A missing or non-numeric year
    // falls back to next year: a null initial with current year N starts at N + 1. The parsed year
    // is used as is, and only later stepper changes are clamped.
    var year by remember { mutableIntStateOf(parts?.getOrNull(0)?.toIntOrNull() ?: now + 1) }
    val initialMonth = parts?.getOrNull(1)?.toIntOrNull()
    FormDialog(tr("Expiry", "মেয়াদ"), onDismiss, {
        val months = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
        // null = none selected, otherwise 1–12
        var month by remember { mutableStateOf(initialMonth) }
        // Clamps every stepper change to the range from two years back to twelve ahead. If the
        // current year is N, stepping past N + 12 stays at N + 12.
        NumberStepper(tr("Year", "বছর"), year, { y -> year = y.coerceIn(now - 2, now + 12) })
        Spacer(Modifier.height(12.dp))
        Text(tr("Month", "মাস"), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(6.dp))
        // month grid 1–12 in rows of 4
        (1..12).chunked(4).forEach { quad ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                quad.forEach { mIdx ->
                    val picked = month == mIdx
                    val bg = if (picked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
                    // mIdx is 1-based, so it is shifted by one to index the label list. Tapping a
                    // pill replaces any earlier selection.
                    RoundPill(Modifier.weight(1f), { month = mIdx }, months[mIdx - 1], bg,
                        if (picked) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        // Locale.US keeps the digits ASCII whatever the device locale. Year and month are
        // zero-padded, so month 3 becomes "03". Done only reports the pick and does not close the
        // dialog itself; the caller must dismiss it.
        PrimaryAction(tr("Done", "হয়েছে"), null, { month?.let { onPick(String.format(Locale.US, "%04d-%02d", year, it)) } },
            enabled = month != null, modifier = Modifier.fillMaxWidth())
    }, {}, {
        TextButton(onDismiss) { Text(tr("Cancel", "বাতিল")) }
    })
}

// Month/year entry field: tapping the surface opens MonthYearDialog, the side button clears the value.
@Composable
fun MonthYearField(
    value: String?,
    onChange: (String?) -> Unit,
    label: String,
    tag: String,
    modifier: Modifier = Modifier
) {
    val c = MaterialTheme.colorScheme
    // A local flag decides whether the picker dialog is shown. It is not part of the value and is
    // not shared with the caller.
    val open = remember { mutableStateOf(false) }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dp),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
    ) {
        Surface(
            onClick = { open.value = true },
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 56.dp)
                .testTag(tag),
            shape = RoundedCornerShape(8.dp),
            color = c.surface,
            border = BorderStroke(1.dp, c.outline)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppIcon(R.drawable.ic_calendar_month, null, Modifier.size(20.dp), tint = c.onSurfaceVariant)
                Spacer(Modifier.width(10.dp))
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        label,
                        style = MaterialTheme.typography.labelMedium,
                        color = c.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Null or blank shows "Not set". Any other value is formatted by
                    // ShopStock.expiryText.
                    Text(
                        text = if (value.isNullOrBlank()) tr("Not set", "দেওয়া নেই") else ShopStock.expiryText(
                            value
                        ),
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }
        }
        // Clear appears only when a value is set. It reports null through onChange and leaves the
        // dialog flag alone.
        if (!value.isNullOrBlank()) {
            TextButton(
                onClick = { onChange(null) },
                modifier = Modifier.heightIn(min = 48.dp)
            ) {
                Text(tr("Clear", "সাফ"), style = MaterialTheme.typography.labelMedium)
            }
        }
    }

    // The dialog is placed outside the Row and gets the current value, so reopening starts from
    // what is stored. A pick reports the value and then closes the dialog, and dismissing closes
    // it without any change.
    if (open.value) {
        MonthYearDialog(
            value,
            { onChange(it); open.value = false },
            { open.value = false }
        )
    }
}

// Shows a toast, asks the pharmacy books to refresh and reloads the stock list.
private fun onStockChanged(context: Context, reloadKey: MutableIntState, message: String) {
    // Order: a short toast first, then a bump of the shared books counter, then a bump of the
    // reload key that restarts the loading effect in StockItemsContent.
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    PharmacyBooks.refresh.intValue++
    setReloadKey(reloadKey, reloadKey(reloadKey) + 1)
}

/**
 * Each accessor pair reads or writes one MutableState holder. A write triggers recomposition of
 * any composable that read that holder.
 */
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

/**
 * The pair holds the draft being edited and the existing item it came from. A null item means a
 * new product, as openDraftInEditor sets it.
 */
private fun editorEntry(state: MutableState<Pair<StockDraft, StockItem?>?>): Pair<StockDraft, StockItem?>? = state.value

internal fun setEditorEntry(state: MutableState<Pair<StockDraft, StockItem?>?>, pair: Pair<StockDraft, StockItem?>?) {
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

/**
 * Null until the transfer load succeeds. Callers use orEmpty where a list is required.
 */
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

/**
 * Not a composable: it appends entries to the given LazyListScope inside LazyColumn's content. The
 * order is the header, exactly one status entry and, if there are any transfers, the transfers
 * entry. Fixed string keys keep each entry's identity stable across recomposition.
 */
private fun stockListContent(
    allItems: List<StockItem>?,
    shownItems: List<StockItem>,
    scope: CoroutineScope,
    flagSeen: suspend (StockFlag) -> Unit,
    colors: ColorScheme,
    addingState: MutableState<Boolean>,
    queryState: MutableState<String>,
    editorState: MutableState<Pair<StockDraft, StockItem?>?>,
    filterState: MutableState<StockFilter>,
    errorState: MutableState<String?>,
    flagsState: MutableState<List<StockFlag>>,
    busyState: MutableState<String?>,
    reloadKey: MutableIntState,
    toggle: suspend (StockItem, Boolean) -> StockItem,
    itemsState: MutableState<List<StockItem>?>,
    actionItemState: MutableState<StockItem?>,
    detailItemState: MutableState<StockItem?>,
    shopsState: MutableState<List<OtherShop>?>,
    selectedItemState: MutableState<StockItem?>,
    transfersState: MutableState<List<ShopTransfer>>,
    lazyColumn: LazyListScope,
) {
    lazyColumn.item(key = "head") {
        PharmacyStockItemsHeader(scope, flagSeen, allItems, shownItems, colors, addingState, queryState, editorState, filterState, errorState, flagsState, busyState)
    }
    // This check runs before the loading check, so the expiry lots show even while allItems is
    // null. It needs the EXP filter and the "count" permission; otherwise the other branches
    // apply.
    if (filterState.value == StockFilter.EXP && StaffSession.can("count")) {
        lazyColumn.item(key = "expiry") { PharmacyStockReloadItem(reloadKey) }
    } else if (allItems == null) {
        lazyColumn.item(key = "load") { LoadingBox() }
    } else if (allItems.isEmpty()) {
        lazyColumn.item(key = "empty") { StockEmptyItem(reloadKey) }
    } else if (shownItems.isEmpty()) {
        lazyColumn.item(key = "nomatch") { SmallNote(tr("Nothing matches", "মিলছে না")) }
    } else {
        // Only the first 400 rows are drawn; a hint follows when more match.
        val firstRows: List<StockItem> = shownItems.take(400)
        // Rows are keyed by item id through stockItemKey, and Compose lazy lists need unique keys,
        // so ids must not repeat. StockItemsItemContent returns a row renderer that is called with
        // the item scope and the index.
        lazyColumn.items(firstRows.size, key = StockItemKey(::stockItemKey, firstRows)) { index ->
            StockItemsItemContent(firstRows, scope, toggle, busyState, itemsState, errorState, editorState, actionItemState, detailItemState, shopsState, selectedItemState)(this, index)
        }
        // For example, 450 matches draw 400 rows plus this note. Exactly 400 matches draw no note.
        if (shownItems.size > 400) {
            lazyColumn.item(key = "more") { SmallNote(tr("Only the first 400 are shown — search to find the rest", "প্রথম ৪০০টা দেখানো হচ্ছে — বাকিগুলো খুঁজে নিন")) }
        }
    }
    // This is outside the status branches, so transfers appear even while items are loading or
    // empty.
    if (!transfers(transfersState).isEmpty()) {
        lazyColumn.item(key = "transfers") { TransfersItem(transfersState, allItems) }
    }
}

private fun stockItemKey(item: StockItem): Any = item.id

private fun closeDetail(state: MutableState<StockItem?>) {
    setDetailItem(state, null)
}

/**
 * Like closeDetail, but it also bumps the books counter and the reload key, without a toast.
 */
private fun closeDetailAndReload(state: MutableState<StockItem?>, reloadKey: MutableIntState) {
    setDetailItem(state, null)
    PharmacyBooks.refresh.intValue++
    setReloadKey(reloadKey, reloadKey(reloadKey) + 1)
}

private fun closeEditor(state: MutableState<Pair<StockDraft, StockItem?>?>) {
    setEditorEntry(state, null)
}

/**
 * Clears the editor before onStockChanged shows "Saved" and reloads. The saved item is not merged
 * locally; the reload fetches the list again.
 */
private fun onEditorSaved(
    state: MutableState<Pair<StockDraft, StockItem?>?>,
    context: Context,
    reloadKey: MutableIntState,
    item: StockItem,
) {
    setEditorEntry(state, null)
    onStockChanged(context, reloadKey, tr("Saved", "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09c7\u099b\u09c7"))
}

/**
 * Same sequence as onEditorDeleted's saved counterpart, with a "Deleted" message.
 */
private fun onEditorDeleted(
    state: MutableState<Pair<StockDraft, StockItem?>?>,
    context: Context,
    reloadKey: MutableIntState,
) {
    setEditorEntry(state, null)
    onStockChanged(context, reloadKey, tr("Deleted", "\u09ae\u09cb\u099b\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7"))
}

/**
 * Hands the item from the editor to another dialog by clearing the editor and setting the target
 * holder. StockItemsContent passes the detail holder here, so this opens the moves dialog.
 */
private fun editorToSelected(
    state: MutableState<Pair<StockDraft, StockItem?>?>,
    selectedState: MutableState<StockItem?>,
    item: StockItem,
) {
    setEditorEntry(state, null)
    setSelectedItem(selectedState, item)
}

/**
 * Closes the editor and opens StockAdjustDialog for the item through the action holder.
 */
private fun editorToAction(
    state: MutableState<Pair<StockDraft, StockItem?>?>,
    actionState: MutableState<StockItem?>,
    item: StockItem,
) {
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

/**
 * Called when the transfer dialog saves: it closes that dialog, shows "Saved" and reloads.
 */
private fun onSelectedSaved(
    state: MutableState<StockItem?>,
    context: Context,
    reloadKey: MutableIntState,
) {
    setSelectedItem(state, null)
    onStockChanged(context, reloadKey, tr("Saved", "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09c7\u099b\u09c7"))
}

/**
 * Only the list reloads here. There is no toast and no books refresh, unlike onStockChanged.
 */
private fun closeAddDialogAndReload(state: MutableState<Boolean>, reloadKey: MutableIntState) {
    setShowAddDialog(state, false)
    setReloadKey(reloadKey, reloadKey(reloadKey) + 1)
}

internal fun setReloadKey(state: MutableIntState, value: Int) {
    state.intValue = value
}

// Closes the add dialog and opens the editor with the new draft and no existing item.
private fun openDraftInEditor(
    state: MutableState<Boolean>,
    editorState: MutableState<Pair<StockDraft, StockItem?>?>,
    draft: StockDraft,
) {
    setShowAddDialog(state, false)
    setEditorEntry(editorState, Pair<StockDraft, StockItem?>(draft, null))
}

private fun refreshBooks() {
    PharmacyBooks.refresh.intValue++
}

// Replaces the item with the same id, or adds it and keeps the list sorted by name.
internal fun replaceStockItem(state: MutableState<List<StockItem>?>, item: StockItem) {
    val list = stockItems(state) ?: return
    val index = list.indexOfFirst { it.id == item.id }
    val updated = if (index >= 0) {
        val copy = list.toMutableList()
        copy.set(index, item)
        copy
    } else {
        val sorted = (list + item).sortedWith { first, second -> return@sortedWith compareValues(first.name.lowercase(Locale.ROOT), second.name.lowercase(Locale.ROOT)) }
        sorted
    }
    setStockItems(state, updated)
}

/**
 * A full-screen wrapper with a back bar. start becomes the initial filter of StockItemsContent.
 */
@Composable
fun StockItemsDialog(start: StockFilter, onDismiss: () -> Unit) {
    FullScreenDialog(onDismiss) {
        Column(
            modifier = Modifier.fillMaxSize().testTagsAsIds(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            BackTopBar(
                title = tr("Products & stock", "পণ্য ও স্টক"),
                onBack = onDismiss,
            )
            StockItemsContent(start)
        }
    }
}

/**
 * Copies the item's fields positionally into StockDraft, so this argument order must match
 * StockDraft's constructor. Fields of the same type would swap silently if that order changed.
 */
fun draftOf(i: StockItem) = StockDraft(i.id, i.name, i.generic, i.form, i.unit, i.qty, i.cost, i.price, i.disc, i.lowAt, i.expiry, i.code, i.perStrip, i.perBox, i.rev)

/**
 * A background luminance below 0.5 is treated as a dark theme. The result is a background and
 * foreground pair, used as such by ExpiryTag.
 */
@Composable
fun nearExpiryColors(): Pair<Color, Color> {
    val dark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    return if (dark) Color(0xFF4A3B00) to Color(0xFFFFE08A) else Color(0xFFFFEFB8) to Color(0xFF5C4300)
}

// null when the text is not a number; -1 when it is not a whole number within [min, max].
fun readCount(s: String, min: Int, max: Int): Int? =
    ShopStock.readNum(s)?.let { if (it.isNaN() || it != floor(it) || it < min || it > max) -1 else it.toInt() }

/**
 * The products and stock list: search, filter chips, flags, one row per product and the dialogs a
 * row opens (edit, count or write off, moves, send to another shop).
 */
@Composable
fun StockItemsContent(
    start: StockFilter = StockFilter.ALL,
    load: suspend () -> List<StockItem> = { ShopStock.items() },
    toggle: suspend (StockItem, Boolean) -> StockItem = { i, on -> ShopStock.setInStock(i.id, on) },
    flagSeen: suspend (StockFlag) -> Unit = { ShopStock.flagSeen(it.id) },
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = MaterialTheme.colorScheme
    // Null means "not loaded yet" and drives the loading row in stockListContent.
    val items = remember { mutableStateOf<List<StockItem>?>(null) }
    val flags = remember { mutableStateOf<List<StockFlag>>(emptyList()) }
    val query = remember { mutableStateOf("") }
    val filter = remember { mutableStateOf(start) }
    val adding = remember { mutableStateOf(false) }
    val editor = remember { mutableStateOf<Pair<StockDraft, StockItem?>?>(null) }
    val actionItem = remember { mutableStateOf<StockItem?>(null) }
    val detailItem = remember { mutableStateOf<StockItem?>(null) }
    val selectedItem = remember { mutableStateOf<StockItem?>(null) }
    val shops = remember { mutableStateOf<List<OtherShop>?>(null) }
    val transfers = remember { mutableStateOf<List<ShopTransfer>>(emptyList()) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val busyId = remember { mutableStateOf<String?>(null) }
    // Bumping this counter restarts the LaunchedEffect below, which cancels any load still running
    // and starts a new one.
    val reloadKey = remember { mutableIntStateOf(0) }
    // Runs on first composition and again after every reload key change.
    LaunchedEffect(reloadKey.intValue) {
        try {
            items.value = load()
            // Read after load() returns, so it picks up whatever ShopStock.flags holds at that
            // moment.
            flags.value = ShopStock.flags.value
            errorMsg.value = null
        } catch (e: Throwable) {
            // Plain cancellation from a restart or from leaving the screen is rethrown so the
            // effect stops. A TimeoutCancellationException, which withTimeout throws, is shown as
            // an error instead.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = userText(e)
            // A failed reload keeps the items already shown. Only a failed first load turns null
            // into an empty list, so the spinner ends.
            if (items.value == null) items.value = emptyList()
        }
        // The transfer log and the shops to send to; the list works without them.
        try {
            val (log, others) = StockLots.transfers()
            setTransfers(transfers, log)
            setOtherShops(shops, others)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }
    val all = stockItems(items)
    // While loading, orEmpty makes the filtered list empty. stockListContent still shows the
    // loading row because it checks the full list first.
    val shown = ShopStock.filter(all.orEmpty(), query.value, filter.value)
    LazyColumn(
        Modifier.fillMaxSize().testTag("stock_list"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        stockListContent(all, shown, scope, flagSeen, colors, adding, query, editor, filter, errorMsg, flags, busyId,
            reloadKey, toggle, items, actionItem, detailItem, shops, selectedItem, transfers, this)
    }

    if (showAddDialog(adding)) {
        // The set passed in holds ShopStock.key of every current name, so the add flow can compare
        // against existing products. Both closing paths clear the add flag, and the added path
        // also reloads.
        AddProductDialog(all.orEmpty().map { ShopStock.key(it.name) }.toSet(), { setShowAddDialog(adding, false) },
            { openDraftInEditor(adding, editor, it) }, { closeAddDialogAndReload(adding, reloadKey) })
    }
    // The editor is shown whenever an entry is set. Each of its callbacks clears the entry,
    // directly or through a hand-off helper.
    editorEntry(editor)?.let { (draft, item) ->
        StockItemForm(draft, item, { closeEditor(editor) }, { onEditorSaved(editor, context, reloadKey, it) },
            { onEditorDeleted(editor, context, reloadKey) }, { editorToAction(editor, actionItem, it) },
            { editorToSelected(editor, detailItem, it) })
    }
    actionItem(actionItem)?.let {
        // On done the adjust dialog is closed before onStockChanged shows "Saved" and reloads.
        StockAdjustDialog(it, { closeAction(actionItem) }, {
            closeAction(actionItem)
            onStockChanged(context, reloadKey, tr("Saved", "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09c7\u099b\u09c7"))
        })
    }
    detailItem(detailItem)?.let { StockMovesDialog(it) { closeDetail(detailItem) } }
    selectedItem(selectedItem)?.let {
        // If the transfer load has not succeeded, the dialog gets an empty shop list.
        StockTransferDialog(it, otherShops(shops).orEmpty(), { closeSelected(selectedItem) },
            { onSelectedSaved(selectedItem, context, reloadKey) })
    }
}

/*
 * Shows the purchase book for lab stock and handles buying. LabStockBuyPage loads purchases page
 * by page from LabStockNet and hands them to WorkListDetail. The selected purchase goes to
 * PurchaseDetail, which draws PurchaseDetailContent and opens the pay and take-back dialogs.
 * PurchaseFormDialog collects draft lines and calls purchaseAdd. Every load treats a
 * TimeoutCancellationException as an ordinary failure it can show, but rethrows any other
 * cancellation so coroutines stop cleanly. Each screen reloads by bumping its own `again` counter.
 */
package com.garreto.blood.labstock

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.SearchPickDialog
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.core.userText
import com.garreto.blood.shop.stock.ShopStock
import com.garreto.blood.work.WorkListDetail
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

// A small tag showing how much is still owed on a purchase.
@Composable
fun DueTag(due: Double) {
    val colors = MaterialTheme.colorScheme
    // The amount goes through money first and is then wrapped by dueTag, drawn in the theme's
    // error-container colours.
    Tag(LabStockText.dueTag(LabStockText.money(due)), colors.errorContainer, colors.onErrorContainer)
}

// The Buy pane: the purchase book, narrowed to the supplier in nav, with details and a form for a new purchase.
@Composable
fun LabStockBuyPage(
    selected: String?,
    onSelect: (String?) -> Unit,
    can: LabStockCan,
    nav: LabStockNav,
    version: Int,
) {
    // Held for the toast shown after a purchase is saved.
    val context: Context = LocalContext.current
    val scope = rememberCoroutineScope()
    val supplier = nav.supplier
    // Keyed on the supplier filter so a new one fetches afresh.
    var items by remember(supplier) { mutableStateOf<List<StockPurchase>?>(null) }
    // Offset of the next page, passed back to purchases. Null means there are no more pages, which
    // hides the More button. It is keyed like items, so a new supplier starts without a stale
    // offset.
    var next by remember(supplier) { mutableStateOf<Int?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    // Bumped on retry, after a payment, after a take-back and after a save. Each bump reruns the
    // first-page load below.
    var again by remember { mutableIntStateOf(0) }
    // Disables More while a page is in flight, so one click cannot fetch the same offset twice.
    var loadingMore by remember { mutableStateOf(false) }
    // Item id to unit, so a line's quantity reads in its unit.
    var units by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Item id the form opens with, or null for a blank form.
    var formFor by remember { mutableStateOf<String?>(null) }
    var formOpen by remember { mutableStateOf(false) }
    // Refetches page 0 whenever version, again or the supplier filter changes. This replaces the
    // list outright, so pages added through More are dropped. Units load afterwards in their own
    // try. If they fail, the error is swallowed and the previous map stays, so a list that loaded
    // is not marked as failed.
    LaunchedEffect(version, again, supplier) {
        try {
            val page = LabStockNet.purchases(0, supplier)
            items = page.items
            next = page.next
            err = null
        } catch (e: Throwable) {
            // A timeout is itself a CancellationException, so it is caught and shown. Real
            // cancellation, from a key change or leaving composition, is rethrown so the effect
            // ends.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err = e.userText()
        }
        try {
            units = LabStockNet.items(true).associate { it.id to it.unit }
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }
    // A request from elsewhere to buy a given good opens the form pre-filled.
    LaunchedEffect(nav.newFor) {
        val name = nav.newFor ?: return@LaunchedEffect
        // Cleared before the permission check, so each request is used once, even when
        // can.purchase is false and the form does not open.
        nav.newFor = null
        if (can.purchase) {
            formFor = name
            formOpen = true
        }
    }
    WorkListDetail(
        items,
        { it.id },
        selected,
        onSelect,
        { purchaseTitle(it) },
        LabStockText.noPurchases(),
        error = err,
        onRetry = { again++ },
        toolbar = {
            if (can.purchase) {
                // Resets formFor so a form opened here never reuses a good from an earlier
                // request.
                TextButton(
                    onClick = {
                        formFor = null
                        formOpen = true
                    },
                    modifier = Modifier.testTag("stock_buy_new"),
                ) { Text(LabStockText.newPurchase()) }
            }
        },
        row = { p, _, _ ->
            SmallLine(purchaseLine(p))
            if (p.due > 0.0) DueTag(p.due)
        },
        footer = {
            val more = next
            if (more != null) {
                // The page offset in more and the supplier are captured when the footer is
                // composed. A click fetches exactly the page that was offered.
                TextButton(
                    enabled = !loadingMore,
                    onClick = {
                        scope.launch {
                            loadingMore = true
                            try {
                                val page = LabStockNet.purchases(more, supplier)
                                // Appends rather than replaces. If items is still null, the page
                                // becomes the whole list.
                                items = items.orEmpty() + page.items
                                next = page.next
                            } catch (e: Throwable) {
                                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                err = e.userText()
                            } finally {
                                // Runs on success and failure alike, so the button is always
                                // enabled again.
                                loadingMore = false
                            }
                        }
                    },
                ) { Text(LabStockText.older()) }
            }
        },
        detail = { p ->
            PurchaseDetail(
                p, can, units,
                onPaid = { again++ },
                onRemoved = {
                    onSelect(null)
                    again++
                },
            )
        },
    )
    // On save: close the form, toast, and put the new purchase first so it shows at once. Setting
    // next to null hides More until the reload that again++ starts, which then replaces the list
    // and its next offset from the server. Finally the new purchase is selected.
    if (formOpen) {
        PurchaseFormDialog(formFor, supplier, { formOpen = false }) { p ->
            formOpen = false
            toast(context, LabStockText.saved())
            items = listOf(p) + items.orEmpty()
            next = null
            again++
            onSelect(p.id)
        }
    }
}

// One line of the purchase form: which good, how many, and what a unit cost.
@Composable
internal fun LineFields(
    draft: LineDraft,
    good: StockGood?,
    canRemove: Boolean,
    onPick: () -> Unit,
    onChange: (LineDraft) -> Unit,
    onRemove: () -> Unit,
) {
    // The quantity and cost fields keep the raw text typed. Parsing and checks happen in
    // PurchaseFormDialog.
    val colors = MaterialTheme.colorScheme
    Card(
        Modifier.fillMaxWidth().testTag("stock_buy_line"),
        colors = CardDefaults.cardColors(containerColor = colors.surfaceContainerLow),
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Falls back to the generic goods label when no good is chosen, or when the chosen id
            // is not yet in the loaded goods.
            TextButton(onClick = onPick) { Text(good?.name ?: LabStockText.goods()) }
            OutlinedTextField(
                value = draft.qty,
                onValueChange = { onChange(draft.copy(qty = it)) },
                label = { Text(LabStockText.howMuch()) },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = draft.cost,
                onValueChange = { onChange(draft.copy(cost = it)) },
                label = { Text(LabStockText.costEachOptional()) },
                modifier = Modifier.fillMaxWidth(),
            )
            // The caller passes false when this is the only line, so a form always keeps at least
            // one line.
            if (canRemove) {
                TextButton(
                    onClick = onRemove,
                    colors = ButtonDefaults.textButtonColors(contentColor = colors.error),
                ) { Text(LabStockText.removeLine()) }
            }
        }
    }
}

/**
 * Wraps the read-only detail with its two confirmations. paying opens SupplierPayDialog with the
 * purchase's supplier, what it still owes and its id. Success calls onPaid, which reloads the
 * list. undoing opens StockAsk. undoing is cleared and onRemoved runs only after purchaseDelete
 * returns. onRemoved clears the selection before reloading, so no removed purchase stays selected.
 */
@Composable
internal fun PurchaseDetail(
    p: StockPurchase,
    can: LabStockCan,
    units: Map<String, String>,
    onPaid: () -> Unit,
    onRemoved: () -> Unit,
) {
    val context = LocalContext.current
    var paying by remember { mutableStateOf(false) }
    var undoing by remember { mutableStateOf(false) }
    PurchaseDetailContent(p, can, units, onPay = { paying = true }, onUndo = { undoing = true })
    if (paying) {
        SupplierPayDialog(p.supplier, p.due, null, p.id, { paying = false }) {
            paying = false
            toast(context, LabStockText.saved())
            onPaid()
        }
    }
    if (undoing) {
        StockAsk(
            LabStockText.takeBackPurchaseAsk(),
            LabStockText.takeBackPurchaseText(),
            LabStockText.takeBackPurchase(),
            { undoing = false },
            onConfirm = {
                LabStockNet.purchaseDelete(p.id)
                undoing = false
                onRemoved()
            },
        )
    }
}

/**
 * Draws one purchase: who, when, each line, the money totals, and the actions allowed by
 * can.purchase. It keeps no state and reports button taps through onPay and onUndo.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PurchaseDetailContent(
    p: StockPurchase,
    can: LabStockCan,
    units: Map<String, String>,
    onPay: () -> Unit,
    onUndo: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    Column(
        Modifier.fillMaxWidth().testTag("stock_purchase_detail"),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        DetailTitle(purchaseTitle(p))
        SmallLine(LabStockText.dateTime(p.at))
        // A null or blank author shows no line at all.
        val by = p.by?.takeIf { it.isNotBlank() }
        if (by != null) SmallLine(LabStockText.writtenBy(by))
        if (p.note.isNotBlank()) SmallLine(p.note)
        Card(
            Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = colors.surfaceContainerLow),
        ) {
            Column(Modifier.padding(horizontal = 14.dp, vertical = 6.dp)) {
                p.lines.forEachIndexed { i, line ->
                    if (i > 0) HorizontalDivider()
                    Column(
                        Modifier.fillMaxWidth().padding(vertical = 8.dp).testTag("stock_purchase_line"),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        Text(line.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                        // The unit comes from the page's item map. An item missing from it passes
                        // a null unit to qty.
                        SmallLine(LabStockText.qty(line.qty, units[line.itemId]))
                        val expiry = line.expiry
                        if (expiry != null) SmallLine(LabStockText.expiryLine(LabStockText.month(expiry)))
                        // A line shows its costs only when both unit cost and line cost are
                        // present. A line with either missing shows just name, quantity and
                        // expiry.
                        if (line.unitCost != null && line.cost != null) {
                            SmallLine(LabStockText.lineCost(LabStockText.money(line.unitCost), LabStockText.money(line.cost)))
                        }
                    }
                }
            }
        }
        MoneyRow(LabStockText.total(), LabStockText.money(p.total), "stock_purchase_total")
        MoneyRow(LabStockText.paidAtPurchase(), LabStockText.money(p.paidAtPurchase), "stock_purchase_paid_then")
        MoneyRow(LabStockText.paidSoFar(), LabStockText.money(p.paid), "stock_purchase_paid")
        // The last argument is true only when something is still owed.
        MoneyRow(LabStockText.due(), LabStockText.money(p.due), "stock_purchase_due", p.due > 0.0)
        if (can.purchase) {
            FlowRow(
                Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Paying off only makes sense for a known supplier with something still owed.
                if (p.due > 0.0 && p.supplier.isNotBlank()) {
                    SmallAction(
                        LabStockText.iPaid(), R.drawable.ic_payments, onPay,
                        Modifier.testTag("stock_purchase_pay"), true,
                    )
                }
                // Whether a purchase can be taken back comes from the purchase itself, not from
                // this screen.
                if (p.undoable) {
                    RedAction(
                        LabStockText.takeBackPurchase(), R.drawable.ic_close, onUndo,
                        Modifier.testTag("stock_purchase_undo"),
                    )
                }
            }
        }
    }
}

/**
 * Form for a new purchase. Goods and supplier names load first. Each draft line picks a good
 * through SearchPickDialog and takes a typed quantity and unit cost. The total and the save check
 * are worked out from the drafts on every recomposition. Save sends a copy of the lines to
 * purchaseAdd and hands the stored purchase to onSaved.
 */
@Composable
fun PurchaseFormDialog(
    itemId: String?,
    supplier: String?,
    onDismiss: () -> Unit,
    onSaved: (StockPurchase) -> Unit,
) {
    val scope = rememberCoroutineScope()
    var goods by remember { mutableStateOf<List<StockGood>?>(null) }
    var names by remember { mutableStateOf<List<String>>(emptyList()) }
    var loadErr by remember { mutableStateOf<String?>(null) }
    var again by remember { mutableIntStateOf(0) }
    // Both requests run in parallel inside coroutineScope. If either fails, the other is cancelled
    // and the error is shown once. Goods and names are set together only when both succeed.
    LaunchedEffect(again) {
        try {
            val (g, n) = coroutineScope {
                val g = async { LabStockNet.items(true) }
                val n = async { LabStockNet.supplierNames() }
                g.await() to n.await()
            }
            goods = g
            names = n
            loadErr = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            loadErr = e.userText()
        }
    }
    // Keys for the lines added after the first.
    var seq by remember { mutableIntStateOf(1) }
    // The first line takes key 0 and the requested good, which is why seq starts at 1.
    val lines = remember { mutableStateListOf(LineDraft(0, itemId)) }
    // Starts with the supplier the list is filtered to, if any.
    var sup by remember { mutableStateOf(supplier ?: "") }
    var keptDue by remember { mutableStateOf(false) }
    var paidNow by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // Index of the line whose good is being picked.
    var picking by remember { mutableStateOf<Int?>(null) }
    var newGoods by remember { mutableStateOf(false) }
    // Rebuilt on each recomposition, so a good added through the new-good dialog is found at once.
    val byId = goods.orEmpty().associateBy { it.id }
    // Example: a line with qty "3" and cost "2.5" adds 7.5. A line where either field does not
    // parse, or parses to NaN, adds 0 instead of blocking the total.
    val total = lines.sumOf { line ->
        val qty = ShopStock.readNum(line.qty)
        val cost = ShopStock.readNum(line.cost)
        if (qty != null && cost != null && !qty.isNaN() && !cost.isNaN()) cost * qty else 0.0
    }
    // Every line needs a chosen good and a quantity that parses to more than zero. A qty of "0" or
    // blank blocks saving. Its cost must also pass ShopStock.bad.
    val canSave = lines.isNotEmpty() && lines.all { line ->
        val qty = ShopStock.readNum(line.qty)
        line.itemId != null && qty != null && !qty.isNaN() && qty > 0.0 && !ShopStock.bad(ShopStock.readNum(line.cost))
    }
    // Only a purchase left partly owed states what was paid; otherwise it is paid in full.
    val paid: Double? = if (keptDue) ShopStock.readNum(paidNow) ?: 0.0 else null
    FormDialog(
        LabStockText.newPurchase(),
        { if (!busy) onDismiss() },
        {
            FormColumn {
                val loadError = loadErr
                if (loadError != null) {
                    Text(loadError, color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = { again++ }) { Text(LabStockText.retry()) }
                }
                SupplierField(sup, names) { sup = it }
                lines.forEachIndexed { i, line ->
                    LineFields(
                        line,
                        line.itemId?.let { byId[it] },
                        lines.size > 1,
                        onPick = { picking = i },
                        onChange = { lines[i] = it },
                        onRemove = { lines.removeAt(i) },
                    )
                }
                Row {
                    // Each added line takes a fresh key from seq, so keys stay unique after lines
                    // are removed.
                    TextButton(onClick = { lines.add(LineDraft(seq++, null)) }) { Text(LabStockText.addLine()) }
                    TextButton(onClick = { newGoods = true }) { Text(LabStockText.newGoods()) }
                }
                MoneyRow(LabStockText.total(), LabStockText.money(total), "stock_buy_total")
                Row {
                    Checkbox(checked = keptDue, onCheckedChange = { keptDue = it })
                    Text(LabStockText.due())
                }
                if (keptDue) {
                    OutlinedTextField(
                        value = paidNow,
                        onValueChange = { paidNow = it },
                        label = { Text(LabStockText.paidAtPurchase()) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    label = { Text(LabStockText.noteOptional()) },
                    modifier = Modifier.fillMaxWidth(),
                )
                val saveError = err
                if (saveError != null) Text(saveError, color = MaterialTheme.colorScheme.error)
            }
        },
        {
            // Also waits for goods to load, so a save cannot start while the form's goods are
            // still missing.
            TextButton(
                enabled = canSave && !busy && goods != null,
                onClick = {
                    scope.launch {
                        busy = true
                        err = null
                        try {
                            // toList copies the drafts before the suspending call, so edits made
                            // during the save do not change the request.
                            onSaved(LabStockNet.purchaseAdd(sup.trim(), note.trim(), paid, lines.map { BuyLineIn(it.itemId.orEmpty(), ShopStock.readNum(it.qty) ?: 0.0, ShopStock.readNum(it.cost), it.expiry) }))
                        } catch (e: Throwable) {
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                            err = e.userText()
                        } finally {
                            busy = false
                        }
                    }
                },
            ) { Text(LabStockText.save()) }
        },
        { CancelButton(busy, onDismiss) },
        itemId != null,
    )
    val index = picking
    if (index != null) {
        SearchPickDialog(
            LabStockText.goods(),
            goods.orEmpty(),
            { it.name },
            { good ->
                picking = null
                // A null good means the picker closed without a choice, and the line is left
                // alone. The index check keeps a stale index from writing past the end of the
                // list.
                if (good != null && index < lines.size) {
                    lines[index] = lines[index].copy(itemId = good.id)
                }
            },
            { picking = null },
            sub = { LabStockText.qty(it.have, it.unit) },
        )
    }
    if (newGoods) {
        // A null first argument opens the item form for a new good. The saved good is appended to
        // goods so byId and the picker see it without a reload.
        ItemFormDialog(null, { newGoods = false }) { saved ->
            newGoods = false
            goods = goods.orEmpty() + saved
            // The new good fills the first empty line, or starts a new one.
            val empty = lines.indexOfFirst { it.itemId == null }
            if (empty >= 0) {
                lines[empty] = lines[empty].copy(itemId = saved.id)
            } else if (lines.size < 50) {
                // Same effect as seq++: the current value becomes the key and seq moves on.
                val key = seq
                seq = key + 1
                lines.add(LineDraft(key, saved.id))
            }
        }
    }
}

// A supplier name field that suggests up to eight known suppliers matching what is typed.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SupplierField(value: String, names: List<String>, onChange: (String) -> Unit) {
    // With nothing typed, the first eight names are offered. Otherwise a name is offered when it
    // contains the typed text, ignoring case, but does not equal it. So picking a suggestion
    // empties the list and the menu closes. Example: with "med" typed, "MedCo" is offered but
    // "Med" is not. && binds tighter than ||, so the exact-match test applies only to typed text.
    var expanded by remember { mutableStateOf(false) }
    val typed = value.trim()
    val matches = names.filter {
        typed.isEmpty() || it.contains(typed, ignoreCase = true) && !it.equals(typed, ignoreCase = true)
    }.take(8)
    // Only opens when there is something to suggest, even if expanded is true.
    ExposedDropdownMenuBox(
        expanded = expanded && matches.isNotEmpty(),
        onExpandedChange = { expanded = it },
    ) {
        OutlinedTextField(
            value = value,
            onValueChange = {
                onChange(it)
                expanded = true
            },
            label = { Text(LabStockText.supplierOptional()) },
            singleLine = true,
            modifier = Modifier.menuAnchor().fillMaxWidth().testTag("stock_buy_supplier"),
        )
        ExposedDropdownMenu(
            expanded = expanded && matches.isNotEmpty(),
            onDismissRequest = { expanded = false },
        ) {
            matches.forEach { name ->
                DropdownMenuItem(
                    text = { Text(name) },
                    onClick = {
                        onChange(name)
                        expanded = false
                    },
                )
            }
        }
    }
}

/**
 * Row text for the list: the day, how many lines the purchase has, and its total.
 */
fun purchaseLine(p: StockPurchase): String =
    LabStockText.buyRowLine(LabStockText.day(p.day), p.lines.size, LabStockText.money(p.total))

fun purchaseTitle(p: StockPurchase): String {
    val supplier = p.supplier
    // A purchase with a blank supplier gets the generic no-supplier label instead of an empty
    // title.
    return if (supplier.isBlank()) LabStockText.noSupplier() else supplier
}

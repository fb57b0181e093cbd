/*
 * Shows the lab stock suppliers as a list with a detail pane, and provides the dialogs to add,
 * edit and pay a supplier. The page loads a SupplierBook, shows its listed and unlisted suppliers
 * together in WorkListDetail, and keys each row with supplierKey. For the selected supplier,
 * SupplierDetail loads the payment history and renders it through SupplierDetailContent. Each
 * dialog saves in a coroutine and ignores dismissal while busy. On success it calls back, and the
 * caller bumps an `again` counter so the LaunchedEffect keyed on it reloads.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.callPhone
import com.garreto.blood.shop.stock.ShopStock
import com.garreto.blood.work.OneLineEmpty
import com.garreto.blood.work.WorkListDetail
import com.garreto.blood.work.phoneText
import com.garreto.blood.work.report.ReportTile
import com.garreto.blood.work.report.ReportTiles
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Supplier list with the detail of the selected supplier. */
@Composable
fun LabStockSuppliersPage(
    selected: String?,
    onSelect: (String?) -> Unit,
    can: LabStockCan,
    cardKey: Int,
    onPurchases: (LabSupplier) -> Unit,
) {
    val context = LocalContext.current
    val text = LabStockText
    // Stays null until the first load succeeds. While it is null, the add-supplier toolbar action
    // is hidden.
    var book by remember { mutableStateOf<SupplierBook?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    // Reload counter: incrementing it changes a LaunchedEffect key, so the running fetch is
    // cancelled and started again.
    var again by remember { mutableIntStateOf(0) }
    // The supplier shown in the form dialog, or null when the dialog is closed. The add action
    // puts a blank LabSupplier here, and onAddToList puts an unlisted supplier here.
    var form by remember { mutableStateOf<LabSupplier?>(null) }

    // Runs again whenever cardKey changes or `again` is bumped. A failed reload leaves the last
    // loaded book in place and only sets err.
    LaunchedEffect(cardKey, again) {
        try { book = LabStockNet.suppliers(); err = null }
        catch (e: Throwable) {
            // Normal cancellation, such as a key change or leaving composition, is rethrown so the
            // coroutine ends. A timeout is also a CancellationException, but it is shown to the
            // user as a load error.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err = e.userText()
        }
    }

    // The first unlisted row gets a heading above it.
    val firstUnlisted = book?.unlisted?.firstOrNull()?.let { supplierKey(it) }

    // Listed suppliers come first and all unlisted ones follow, so the heading placed above
    // firstUnlisted separates the two groups.
    WorkListDetail(
        items = book?.let { it.items + it.unlisted },
        keyOf = { supplierKey(it) },
        selected = selected,
        onSelect = onSelect,
        title = { it.name },
        empty = text.noSuppliers(),
        error = err,
        onRetry = { again++ },
        toolbar = {
            if (can.purchase && book != null) {
                // A blank name and phone make the form open as "add" rather than "edit", because
                // the dialog picks its title from `listed`.
                SmallAction(text.addSupplier(), R.drawable.ic_add, { form = LabSupplier("", "") },
                    Modifier.testTag("stock_supplier_new"))
            }
        },
        emptyNote = text.noSuppliersNote(),
        row = { s, on, click ->
            if (supplierKey(s) == firstUnlisted) PartTitle(text.notInList())
            StockRow(s.name, supplierLine(s), on, click, if (s.listed) "stock_supplier_row" else "stock_unlisted_row",
                color = if (s.due > 0) MaterialTheme.colorScheme.error else null)
        },
        detail = { s ->
            SupplierDetail(
                s, can, cardKey,
                onChanged = { again++ },
                onRemoved = { again++ },
                onPurchases = { onPurchases(s) },
                onAddToList = { form = s },
            )
        },
    )
    // After a save, the dialog closes, the list reloads and the saved row is selected by its key.
    // If the server returns the row as listed, its key changes from the "u:" form to the "s:"
    // form.
    form?.let { f ->
        SupplierFormDialog(f, { form = null }) { saved ->
            form = null
            toast(context, text.saved())
            again++
            onSelect(supplierKey(saved))
        }
    }
}

// ── supplier detail: contact, totals, the payments history ──

@Composable
internal fun SupplierDetail(
    s: LabSupplier,
    can: LabStockCan,
    cardKey: Int,
    onChanged: () -> Unit,
    onRemoved: () -> Unit,
    onPurchases: () -> Unit,
    onAddToList: () -> Unit,
) {
    val context = LocalContext.current
    val text = LabStockText
    // These two are keyed on s.id, so picking another supplier clears the old history. The flags
    // below have no key, so a change of s.id does not reset them.
    var payments by remember(s.id) { mutableStateOf<List<SupplierPay>?>(null) }
    var payErr by remember(s.id) { mutableStateOf<String?>(null) }
    var again by remember { mutableIntStateOf(0) }
    var paying by remember { mutableStateOf(false) }
    var edit by remember { mutableStateOf(false) }
    var remove by remember { mutableStateOf(false) }
    var removePay by remember { mutableStateOf<SupplierPay?>(null) }

    // Keyed on the whole supplier value as well as cardKey and `again`. For an unlisted supplier
    // nothing is fetched and payments stays null.
    LaunchedEffect(s, cardKey, again) {
        if (!s.listed) return@LaunchedEffect   // unlisted rows have no payments to load
        // A missing payments field becomes an empty list, so the "nothing paid" note shows instead
        // of the loading state.
        try { payments = LabStockNet.suppliers(s.id).payments.orEmpty(); payErr = null }
        catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            payErr = e.userText()
        }
    }

    SupplierDetailContent(
        s, can, payments, payErr,
        onRetry = { again++ },
        onPay = { paying = true },
        onPurchases = onPurchases,
        onEdit = { edit = true },
        onRemove = { remove = true },
        onRemovePay = { removePay = it },
        onAddToList = onAddToList,
        onCall = { callPhone(context, s.phone) },
    )

    // Pays against the supplier with no purchase id. On success it refetches this history and
    // calls onChanged so the page reloads the totals in the list.
    if (paying) SupplierPayDialog(s.name, s.due, s.id, null, { paying = false }) {
        paying = false; toast(context, text.saved()); again++; onChanged()
    }
    // Editing does not bump this detail's own counter; it relies on onChanged to reload the page's
    // list.
    if (edit) SupplierFormDialog(s, { edit = false }, { edit = false; toast(context, text.saved()); onChanged() })
    // Deletion runs inside onConfirm. The dialog closes and the page is told to reload only after
    // the delete returns.
    if (remove) StockAsk(text.removeSupplierAsk(), text.removeSupplierText(), text.removeSupplier(),
        onDismiss = { remove = false }, onConfirm = {
            LabStockNet.supplierDelete(s.id)
            remove = false; onRemoved()
        })
    // Holds the payment waiting for confirmation. Deleting it refetches this history and reloads
    // the page totals.
    removePay?.let { p ->
        StockAsk(text.removePayAsk(), text.removePayText(), text.removePay(),
            onDismiss = { removePay = null }, onConfirm = {
                LabStockNet.supplierPayDelete(p.id)
                removePay = null; again++; onChanged()
            })
    }
}

/**
 * Holds no state: every value and action is passed in, which keeps it usable on its own. The
 * payments section is emitted after the Column, so it lands in the caller's layout rather than
 * inside that Column.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SupplierDetailContent(
    s: LabSupplier,
    can: LabStockCan,
    payments: List<SupplierPay>?,
    payErr: String?,
    onRetry: () -> Unit,
    onPay: () -> Unit,
    onPurchases: () -> Unit,
    onEdit: () -> Unit,
    onRemove: () -> Unit,
    onRemovePay: (SupplierPay) -> Unit,
    onAddToList: () -> Unit,
    onCall: () -> Unit = {},
) {
    val text = LabStockText
    val c = MaterialTheme.colorScheme

    Column(Modifier.fillMaxWidth().testTag("stock_supplier_detail"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        DetailTitle(s.name)
        // Phone, address and note lines appear only for a listed supplier, and each one only when
        // it is not blank.
        if (s.listed) {
            if (!s.phone.isNullOrBlank()) {
                SmallAction(phoneText(s.phone), R.drawable.ic_call, onCall, Modifier.testTag("stock_supplier_call"))
            }
            if (!s.address.isNullOrBlank()) SmallLine(s.address)
            if (!s.note.isNullOrBlank()) SmallLine(s.note)
        }
        // takeIf returns null when advance is zero or less, and listOfNotNull then drops that
        // tile. Only a positive advance adds a fourth tile.
        ReportTiles(listOfNotNull(
            ReportTile(text.bought(), text.money(s.bought), tag = "stock_bought"),
            ReportTile(text.paid(), text.money(s.paid), tag = "stock_paid"),
            ReportTile(text.due(), text.money(s.due), bad = s.due > 0, tag = "stock_due"),
            ReportTile(text.advance(), text.money(s.advance),
                tag = "stock_advance").takeIf { s.advance > 0 },
        ))
        s.lastAt?.let { SmallLine(text.lastPurchase(text.date(it))) }
        // All actions need purchase permission. A listed supplier gets pay, purchases, edit and
        // remove. An unlisted one gets add-to-list and purchases.
        if (can.purchase) FlowRow(
            Modifier.padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            if (s.listed) {
                SmallAction(text.iPaid(), R.drawable.ic_payments, onPay, Modifier.testTag("stock_supplier_pay"), primary = true)
                SmallAction(text.purchasesButton(), R.drawable.ic_list_alt, onPurchases, Modifier.testTag("stock_supplier_purchases"))
                SmallAction(text.edit(), R.drawable.ic_edit, onEdit, Modifier.testTag("stock_supplier_edit"))
                RedAction(text.removeSupplier(), R.drawable.ic_delete, onRemove, Modifier.testTag("stock_supplier_remove"))
            } else {
                SmallAction(text.addToList(), R.drawable.ic_add, onAddToList, Modifier.testTag("stock_supplier_add_to_list"), primary = true)
                SmallAction(text.purchasesButton(), R.drawable.ic_list_alt, onPurchases, Modifier.testTag("stock_supplier_purchases"))
            }
        }
    }

    // An unlisted row has no payment history of its own to show.
    if (!s.listed) return

    PartTitle(text.moneyPaid())
    // null with an error shows a retry row. null without an error means still loading, so nothing
    // is drawn. If a reload fails after an earlier success, the old list is kept and stays
    // visible, because payments is not null.
    when {
        payments == null && payErr != null -> LoadFailedRow(payErr, onRetry)
        payments == null -> {}
        payments.isEmpty() -> OneLineEmpty(text.nothingPaid())
        else -> Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = c.surfaceContainerLow)) {
            SupplierPaymentsContent(payments, can, onRemovePay)
        }
    }
}

// ── supplier form ──

@Composable
fun SupplierFormDialog(
    start: LabSupplier,
    onDismiss: () -> Unit,
    onSaved: (LabSupplier) -> Unit,
) {
    val text = LabStockText
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf(start.name) }
    var phone by remember { mutableStateOf(start.phone) }
    var address by remember { mutableStateOf(start.address) }
    var note by remember { mutableStateOf(start.note) }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }

    // The title follows start.listed. Outside taps and back are ignored while a save is running.
    FormDialog(
        if (start.listed) text.editSupplier() else text.addSupplier(),
        { if (!busy) onDismiss() },
        {
            FormColumn {
                StockField(name, { name = it }, text.name(), modifier = Modifier.testTag("stock_supplier_name"))
                StockField(phone, { phone = it }, text.phoneOptional())
                StockField(address, { address = it }, text.addressOptional())
                StockField(note, { note = it }, text.noteOptional())
                ErrorText(err)
            }
        },
        {
            // Save is enabled only for a non-blank name. copy keeps every other field of start,
            // including id and listed, and trims the four edited fields.
            SaveButton(text.save(), busy, name.isNotBlank(), "stock_supplier_save") {
                // A listed supplier keeps its id, so the save updates it; an unlisted one has none
                // and is created.
                val body = start.copy(name = name.trim(), phone = phone.trim(), address = address.trim(), note = note.trim())
                // Setting busy before the launch disables the save and cancel buttons and blocks
                // dismissal until the request ends.
                busy = true; err = null
                scope.launch {
                    try {
                        // The row returned by the server, not the local body, is passed on, so the
                        // caller can key and select it.
                        val row = LabStockNet.supplierSave(body)
                        busy = false
                        onSaved(row)
                    } catch (e: Throwable) {
                        // Only a timeout or a real failure reaches the error text. busy is reset
                        // in both the success and failure branches.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        busy = false
                        err = e.userText()
                    }
                }
            }
        },
        { CancelButton(busy, onDismiss) },
        start.name.isNotBlank(),
    )
}

// ── pay a supplier ──

@Composable
fun SupplierPayDialog(
    name: String,
    due: Double,
    supplierId: String?,
    purchaseId: String?,
    onDismiss: () -> Unit,
    onSaved: () -> Unit,
) {
    val text = LabStockText
    val scope = rememberCoroutineScope()
    var amount by remember { mutableStateOf("") }
    // The payment method starts as "cash" and is changed through the chips below.
    var method by remember { mutableStateOf("cash") }
    var note by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // Parsed again on every recomposition; it is null whenever the amount text does not read as a
    // number.
    val amt = ShopStock.readNum(amount)

    FormDialog(
        text.iPaid(),
        { if (!busy) onDismiss() },
        {
            FormColumn {
                KeyLine(text.payTo(name), "stock_supplier_pay_title")
                // The due amount is shown only when it is positive.
                if (due > 0) SmallLine(text.dueTag(text.money(due)))
                RowGap()
                StockField(amount, { amount = it }, text.amount(),
                    modifier = Modifier.testTag("stock_supplier_pay_amount"))
                RowGap()
                ChoiceChips(text.METHODS, method, text::method, "stock_supplier_pay_method") { method = it }
                RowGap()
                StockField(note, { note = it }, text.noteOptional(), singleLine = true,
                    modifier = Modifier.testTag("stock_supplier_pay_note"))
                ErrorText(err)
            }
        },
        {
            // Enabled only for a positive parsed amount, so the `?: 0.0` fallback below is not
            // reached through this button.
            SaveButton(text.iPaid(), busy, amt != null && amt > 0, "stock_supplier_pay_save") {
                busy = true; err = null
                scope.launch {
                    try {
                        // Either id may be null. The supplier detail in this file passes a
                        // supplier id and a null purchase id.
                        LabStockNet.supplierPay(supplierId, purchaseId, amt ?: 0.0, method, note)
                        busy = false
                        onSaved()
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        busy = false
                        err = e.userText()
                    }
                }
            }
        },
        { CancelButton(busy, onDismiss) },
    )
}

/**
 * Listed suppliers are keyed by id and unlisted ones by lowercased name; the prefixes keep the two
 * kinds from clashing. For example, an unlisted "Acme Labs" becomes "u:acme labs", and two
 * unlisted names that differ only in case share one key.
 */
fun supplierKey(s: LabSupplier): String = if (s.listed) "s:${s.id}" else "u:${s.name.lowercase()}"

/**
 * The first matching case wins. A supplier with due 50 and advance 20 shows only the due tag, and
 * the purchase count shows only when there is neither a due nor an advance.
 */
fun supplierLine(s: LabSupplier): String = when {
    s.due > 0 -> LabStockText.dueTag(LabStockText.money(s.due))
    s.advance > 0 -> LabStockText.advanceTag(LabStockText.money(s.advance))
    s.purchases > 0 -> LabStockText.nPurchases(s.purchases)
    else -> LabStockText.nothingBought()
}

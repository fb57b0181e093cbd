/*
 * Receipt screens and dialogs shared by patients and businesses, plus small inputs used by other
 * invoice screens. ReceiptOverlays watches the InvoiceNav, PayNav and BizPayNav holders, shows a
 * dialog for each one that is set, and clears it on dismiss. ReceiptDialog fetches the receipt
 * afresh and opens its action dialogs. When one of them returns an updated Invoice it bumps
 * InvoiceNav.changed, and the patient and business lists key their loads on that counter, so they
 * reload. Lists page with a cursor: the first load passes none, and a more button appends the next
 * page. Each fetch turns failures, timeouts included, into text and lets other cancellations
 * through.
 */
package com.garreto.blood.invoice

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.Features
import com.garreto.blood.core.Money
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.pay.BizPayNav
import com.garreto.blood.pay.BizPaymentsDialog
import com.garreto.blood.pay.PayNav
import com.garreto.blood.pay.PayResultDialog
import com.garreto.blood.pay.PaySheetDialog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Whether an invoice feature flag is on, recomputed when the remote flags change. */
@Composable
fun invOn(key: String): Boolean {
    // Features.keys is collected as state, so a new set of remote flags recomposes the callers.
    val keys by Features.keys.collectAsState()
    // The lookup is redone only when the flag set or the requested key changes.
    return remember(keys, key) { Features.on(key) }
}

/** A money amount typed as text; the caller parses it with InvoiceMath.parse. */
@Composable
fun MoneyField(value: String, onChange: (String) -> Unit, label: String, modifier: Modifier = Modifier, isError: Boolean = false, helper: String? = null) {
    // The caller's modifier is kept and widened to full width. With no helper the supporting text
    // slot stays empty. The decimal keyboard still leaves the text free, so parsing is the
    // caller's job.
    OutlinedTextField(value, onChange, modifier.fillMaxWidth(), label = { Text(label) }, isError = isError, singleLine = true,
        supportingText = helper?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
}

/** One chip per visit kind; picking one also fills the fee last used for that kind on this device. */
@Composable
internal fun ChamberFeeQuickAmounts(context: Context, visit: MutableState<String>, amount: MutableState<String>) {
    // A chip shows as picked when visit holds exactly its value.
    for (v in InvoiceKinds.VISITS) {
        FilterChip(visit.value == v, {
            visit.value = v
            // The stored fee is read under "fee_" plus the visit kind and written into amount only
            // when it is not blank; with nothing stored, the typed amount stays as it is.
            FeeMemory.get(context, "fee_$v").takeIf { it.isNotBlank() }?.let { amount.value = it }
        }, { Text(InvoiceKinds.visit(v)) }, Modifier.testTag("chamber_visit_$v"))
    }
}

/** How a bill was paid: one chip per method the counter takes. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PayMethodChips(selected: String, onSelect: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The method keys are these four fixed strings; the picked one is matched by exact string,
        // and each chip gets its own test tag.
        for (m in listOf("cash", "bkash", "nagad", "card")) {
            FilterChip(selected == m, { onSelect(m) }, { Text(InvoiceKinds.method(m)) }, Modifier.testTag("inv_method_$m"))
        }
    }
}

/** Every dialog a receipt or a payment opens from anywhere: receipt, verify, pay sheet, gateway result, business payments. */
@Composable
fun ReceiptOverlays() {
    // Each holder shows its dialog while it is non-null and is reset to null on dismiss. The five
    // are independent, so more than one can be up at once, composed in this order.
    InvoiceNav.show.value?.let { ReceiptDialog(it) { InvoiceNav.show.value = null } }
    InvoiceNav.verify.value?.let { VerifyDialog(it) { InvoiceNav.verify.value = null } }
    PayNav.show.value?.let { PaySheetDialog(it) { PayNav.show.value = null } }
    BizPayNav.result.value?.let { PayResultDialog(it) { BizPayNav.result.value = null } }
    PayNav.biz.value?.let { BizPaymentsDialog(it) { PayNav.biz.value = null } }
}

/** One receipt: fetched fresh, with its actions (collect, void, report) as small dialogs. */
@Composable
fun ReceiptDialog(show: InvoiceNav.Show, onDismiss: () -> Unit) {
    // States keyed on show start over when another receipt is shown; bn and paper have no key and
    // keep their values.
    val errorMsg = remember(show) { mutableStateOf<String?>(null) }
    // Starts from the invoice carried by show, which may be null, so a known receipt appears
    // before the fetch returns.
    val inv = remember(show) { mutableStateOf(show.invoice) }
    val bn = remember { mutableStateOf(isBangla()) }
    val paper = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember(show) { mutableStateOf<String?>(null) }
    val reporting = remember(show) { mutableStateOf(false) }
    val paying = remember(show) { mutableStateOf(false) }
    val voiding = remember(show) { mutableStateOf(false) }
    val returning = remember(show) { mutableStateOf(false) }
    LaunchedEffect(show) {
        try {
            // Replaces the shown copy with the server's, fetched by id and asUid.
            inv.value = InvoiceApi.get(show.id, show.asUid)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // The error is shown only when there is nothing else to show; if a copy was carried
            // in, a failed refresh leaves it in place without a message.
            if (inv.value == null) errorMsg.value = e.userText()
        }
    }
    FullScreenDialog(onDismiss) {
        ReceiptDialogContent(show, errorMsg, inv, bn, paper, infoMsg, reporting, paying, voiding, returning, onDismiss)
    }
    // The action dialogs all need a receipt, so nothing more is composed until one is present.
    val shown = inv.value ?: return
    // Replaces the shown receipt and bumps InvoiceNav.changed, which ReceiptsAndExpenses and
    // BizInvoicesPanel use as a reload key.
    val changed = { next: Invoice -> inv.value = next; InvoiceNav.changed.intValue++ }
    // Each action dialog closes on dismiss; on success it first applies the returned receipt, then
    // closes.
    if (paying.value) PayDueDialog(shown, { paying.value = false }) { changed(it); paying.value = false }
    if (voiding.value) VoidDialog(shown, { voiding.value = false }) { changed(it); voiding.value = false }
    if (returning.value) ReturnDialog(shown, { returning.value = false }) { changed(it); returning.value = false }
    // A report returns no receipt, so only the thank-you message is set.
    if (reporting.value) OverchargeDialog(shown, { reporting.value = false }) { reporting.value = false; infoMsg.value = tr("Sent. Thank you.", "পাঠানো হয়েছে। ধন্যবাদ।") }
}

/** The business collects what is still due on a receipt. */
@Composable
fun PayDueDialog(inv: Invoice, onDismiss: () -> Unit, onDone: (Invoice) -> Unit) {
    // Prefilled with the full due, once, when the dialog first composes.
    val amount = remember { mutableStateOf(InvoiceText.places(inv.due.toString())) }
    val method = remember { mutableStateOf("cash") }
    val ref = remember { mutableStateOf("") }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val v = InvoiceMath.parse(amount.value)
    // The amount must be readable, above zero and at most the due plus 0.004 of slack. With a due
    // of 500, 500.004 passes and 500.01 is refused.
    val bad = v == null || v <= 0 || v > inv.due + 0.004
    // The collect button is enabled only while not busy and the amount passes; the pay coroutine
    // is launched only with a parsed value.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(tr("Collect due", "বাকি নিন")) },
        text = { PayDueDialogBody(inv, bad, amount, method, ref, errorMsg) },
        confirmButton = {
            TextButton({ if (v != null && !bad) scope.launch { payDueDialogPay(onDone, busy, errorMsg, inv, v, method, ref) } },
                Modifier.testTag("pay_due_collect"), enabled = !busy.value && !bad) { PayDueDialogButtonContent(busy) }
        },
        dismissButton = { TextButton(onDismiss) { Text(tr("Cancel", "বাতিল")) } },
    )
}

/** The business takes lines of a receipt back: their worth comes off the due first, the rest is given back. */
@Composable
fun ReturnDialog(inv: Invoice, onDismiss: () -> Unit, onDone: (Invoice) -> Unit) {
    // Both maps are keyed by line index: the quantity to return and whether that line skips
    // restocking.
    val qty = remember { mutableStateMapOf<Int, Double>() }
    val noRestock = remember { mutableStateMapOf<Int, Boolean>() }
    val note = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Each line with something left to return: its index, the line, and the quantity left.
    val prior = remember(inv) { inv.returnedQty() }
    // Only lines with more than 0.004 left go into rows. A line of 3 with 2.5 returned offers 0.5;
    // a line of 2 with 2 returned is left out.
    val rows = inv.lines.mapIndexedNotNull { i, l ->
        Money.minus(l.qty, prior[i] ?: 0.0).takeIf { it > 0.004 }?.let { Triple(i, l, it) }
    }
    // Only positive quantities count as wanted.
    val want = qty.filterValues { it > 0 }
    // returnSplit gives the worth of the wanted lines as a pair. Credit is shown in the body, and
    // both credit and money go to the confirm button.
    val (credit, money) = inv.returnSplit(want)
    // Body and confirm button are two ReturnDialogContent overloads sharing the same states; the
    // confirm one also gets scope, onDone and busy so it can send the return.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(ReturnText.ask()) },
        text = { ReturnDialogContent(inv, rows, want.isNotEmpty(), credit, qty, noRestock, note, errorMsg) },
        confirmButton = { ReturnDialogContent(rows, want.isNotEmpty(), scope, inv, onDone, busy, errorMsg, qty, noRestock, note, money, credit) },
        dismissButton = { TextButton(onDismiss) { Text(tr("Cancel", "বাতিল")) } },
    )
}

/** The business voids a receipt with a reason; what was paid can be given back. */
@Composable
fun VoidDialog(inv: Invoice, onDismiss: () -> Unit, onDone: (Invoice) -> Unit) {
    // The reason stays "mistake" here; only the note is typed.
    val reason = remember { mutableStateOf("mistake") }
    val note = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(tr("Void this receipt?", "রসিদ বাতিল করবেন?")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth().testTag("void_note"),
                    label = { Text(tr("Why?", "কেন?")) })
                // The refund line appears only when more than 0.004 was paid.
                if (inv.paid > 0.004) Text(tr("What was paid is given back in cash: ", "যা দেওয়া হয়েছে নগদে ফেরত: ") + InvoiceText.money(inv.paid, isBangla()))
                ErrorText(errorMsg.value)
            }
        },
        confirmButton = {
            TextButton({
                // Sending needs a non-blank note and no send in progress; each press launches its
                // own coroutine.
                scope.launch {
                    // Voids with the whole paid amount given back as cash, together with the typed
                    // note, and reports busy and errors through the two callbacks.
                    voidInvoice(inv, reason.value, inv.paid, "cash", note.value, onDone, { busy.value = it }, { errorMsg.value = it })
                }
            }, Modifier.testTag("void_send"), enabled = !busy.value && note.value.isNotBlank()) { ButtonContent(busy.value, tr("Void", "বাতিল করুন")) }
        },
        dismissButton = { TextButton(onDismiss) { Text(tr("Cancel", "বাতিল")) } },
    )
}

/** The patient reports being charged more than the receipt says. */
@Composable
fun OverchargeDialog(inv: Invoice, onDismiss: () -> Unit, onDone: () -> Unit) {
    val paid = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val msg = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val v = InvoiceMath.parse(paid.value)
    // Sending is blocked only when a readable amount is not above the total plus 0.004. With a
    // total of 1000, 1000 is refused and 1000.01 allowed; an empty or unreadable field leaves the
    // button on and sends a null amount.
    val bad = v != null && v <= inv.total + 0.004
    // OverchargeDialogContent returns a composable lambda, which the text slot calls at once.
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { OverchargeDialogContent(inv, bad, paid, note, msg)() },
        confirmButton = {
            TextButton({ scope.launch { overchargeDialogSend(inv, busy, msg, v, note, onDone) } }, Modifier.testTag("overcharge_send"), enabled = !busy.value && !bad) {
                ButtonContent(busy.value, tr("Send", "পাঠান"))
            }
        },
        dismissButton = { TextButton(onDismiss) { Text(tr("Cancel", "বাতিল")) } },
    )
}

/** Checks a receipt by its code (typed, scanned or from a link) and shows what the server holds. */
@Composable
fun VerifyDialog(code: String, onDismiss: () -> Unit) {
    // Both reset when another code is checked.
    val check = remember(code) { mutableStateOf<InvoiceCheck?>(null) }
    val errorMsg = remember(code) { mutableStateOf<String?>(null) }
    LaunchedEffect(code) {
        try {
            check.value = InvoiceApi.verify(code)
        } catch (e: Throwable) {
            // A timeout becomes an error message here; other cancellations end the fetch without
            // one.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
        }
    }
    val cs = MaterialTheme.colorScheme
    FullScreenDialog(onDismiss) {
        Column(Modifier.fillMaxSize()) {
            BackTopBar(tr("Check a receipt", "রসিদ যাচাই"), onDismiss)
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                ErrorText(errorMsg.value)
                val c = check.value
                if (c == null) {
                    // The spinner shows only while neither a result nor an error has arrived.
                    if (errorMsg.value == null) LoadingBox()
                } else {
                    // A demo receipt gets a warning banner above its details.
                    if (c.demo) VerifyDemoBanner(cs)
                    Text(c.bizName, style = MaterialTheme.typography.titleMedium)
                    Text(tr("Receipt ", "রসিদ ") + c.no, Modifier.testTag("verify_no"))
                    Text(InvoiceText.money(c.total, isBangla()) + " · " + InvoiceText.dateTime(c.issuedAt, isBangla()))
                    VerifyStatusRow(c, cs)
                }
            }
        }
    }
}

/** A patient's receipts: newest first, more on demand, a scan button to check any receipt. */
@Composable
fun MyReceiptsScreen(tab: Int, onBack: () -> Unit, asUid: String? = null) {
    Column(Modifier.fillMaxSize()) {
        // Holds a message from the top bar's scan action, shown just under the bar.
        val ocr = remember { mutableStateOf<String?>(null) }
        val action = MyReceiptsScreenTopBarAction(LocalContext.current, ocr)
        BackTopBar(tr("My receipts", "আমার রসিদ"), onBack) { with(action) { invoke() } }
        ErrorText(ocr.value)
        ReceiptsAndExpenses(patientUid = asUid)
    }
}

/** The receipts list of a patient (or of one the user cares for, with [patientUid]). */
@Composable
fun ReceiptsAndExpenses(patientUid: String? = null) {
    // A null patientUid is folded into an empty string, so states and loads are keyed on one
    // non-null value.
    val asUid = patientUid.orEmpty()
    // All list state is keyed on the uid, so switching patient starts from empty.
    val items = remember(asUid) { mutableStateOf<List<Invoice>>(emptyList()) }
    val cursor = remember(asUid) { mutableStateOf<String?>(null) }
    val more = remember(asUid) { mutableStateOf(false) }
    val errorMsg = remember(asUid) { mutableStateOf<String?>(null) }
    val loaded = remember(asUid) { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Reloads from the first page whenever the uid changes or a receipt changes through
    // InvoiceNav.changed; the null cursor and empty list ask MyReceiptsLoad for a fresh start.
    LaunchedEffect(asUid, InvoiceNav.changed.intValue) {
        MyReceiptsLoad(more, asUid, null, emptyList(), items, cursor, errorMsg).run()
        // Set once the first load has run, so the empty text below does not show before data
        // arrives.
        loaded.value = true
    }
    val list = items.value
    val row = MyReceiptsListItem(list, asUid)
    LazyColumn(Modifier.fillMaxSize().testTag("my_receipts")) {
        // The error sits at the top of the list, above any rows already loaded.
        if (errorMsg.value != null) item { ReceiptsErrorItem(errorMsg) }
        // Shown only after a load, with no rows and no error.
        if (loaded.value && list.isEmpty() && errorMsg.value == null) item {
            Text(tr("No receipts yet", "এখনো কোনো রসিদ নেই"), Modifier.padding(16.dp))
        }
        // The row lambda takes the item scope and an index into list.
        items(list.size) { i -> row(this, i) }
        // The more item exists only while the server has returned a cursor; it gets the current
        // list to append to.
        if (cursor.value != null) item { MyReceiptsMoreItem(scope, asUid, cursor.value, items, list, cursor, more, errorMsg) }
    }
}

/** The action a receipt row opens: the receipt itself. */
internal fun MyReceiptsListRowAction(inv: Invoice, asUid: String): () -> Unit = OpenInvoiceAction(inv, asUid)

/** One receipt in a list: who, number, date, total and what is still due. */
@Composable
fun InvoiceRow(inv: Invoice, isBangla: Boolean, onOpen: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(horizontal = 16.dp, vertical = 10.dp).testTag("receipt_row_${inv.no}")) {
        Row {
            // A blank business name falls back to the customer name.
            Text(inv.bizName.ifBlank { inv.customerName }, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            Text(InvoiceText.money(inv.total, isBangla))
        }
        Text(inv.no + " · " + InvoiceText.dateTime(inv.issuedAt, isBangla), style = MaterialTheme.typography.bodySmall)
        // Void takes precedence over due, so a void receipt does not show its due here.
        if (inv.isVoid) Text(tr("Void", "বাতিল"), color = MaterialTheme.colorScheme.error)
        else if (inv.hasDue) Text(tr("Due ", "বাকি ") + InvoiceText.money(inv.due, isBangla), color = MaterialTheme.colorScheme.error)
    }
    HorizontalDivider()
}

/** The receipt on screen: lines, fees, discount, totals and payments. */
@Composable
fun ReceiptView(inv: Invoice, bn: Boolean) {
    Column(Modifier.fillMaxWidth().testTag("receipt_view"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(inv.bizName, style = MaterialTheme.typography.titleMedium)
        Text(inv.no + " · " + InvoiceText.dateTime(inv.issuedAt, bn), style = MaterialTheme.typography.bodySmall)
        if (inv.customerName.isNotBlank()) Text(inv.customerName)
        HorizontalDivider()
        for (l in inv.lines) Row {
            Text(l.name + " × " + InvoiceText.qty(l.qty, bn), Modifier.weight(1f))
            Text(InvoiceText.money(l.amount, bn))
        }
        for (f in inv.fees) Row { Text(f.label, Modifier.weight(1f)); Text(InvoiceText.money(f.amount, bn)) }
        // A discount at or below 0.004 counts as none and is not shown.
        if (inv.disc > 0.004) Row { Text(tr("Discount", "ছাড়"), Modifier.weight(1f)); Text("−" + InvoiceText.money(inv.disc, bn)) }
        HorizontalDivider()
        Row { Text(tr("Total", "মোট"), Modifier.weight(1f), fontWeight = FontWeight.SemiBold); Text(InvoiceText.money(inv.total, bn), fontWeight = FontWeight.SemiBold) }
        Row { Text(tr("Paid", "দেওয়া হয়েছে"), Modifier.weight(1f)); Text(InvoiceText.money(inv.paid, bn)) }
        if (inv.hasDue) Row { Text(tr("Due", "বাকি"), Modifier.weight(1f)); Text(InvoiceText.money(inv.due, bn), Modifier.testTag("receipt_due")) }
        // The void mark sits below the totals, so paid and due are still listed for a void
        // receipt.
        if (inv.isVoid) Text(tr("VOID", "বাতিল") + " · " + inv.voidNote, Modifier.testTag("receipt_void_mark"), color = MaterialTheme.colorScheme.error)
        // The check link appears only for receipts with a verify code.
        if (inv.verifyCode.isNotBlank()) Text(tr("Check: ", "যাচাই: ") + inv.link, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * A business's receipts of a period: period chips, search, the period's totals, then the receipts
 * (more on demand); each opens to be managed. [showPendingCard] adds who still owes what.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BizInvoicesPanel(kind: String, bizId: String, period: String? = null, dueOnly: Boolean = false, showPendingCard: Boolean = false) {
    val scheme = MaterialTheme.colorScheme
    // Only the first period argument is used; a later change to it does not move the chip.
    val periodState = remember { mutableStateOf(period ?: "today") }
    val q = remember { mutableStateOf("") }
    // Keyed on dueOnly, so the toggle resets when that argument changes.
    val due = remember(dueOnly) { mutableStateOf(dueOnly) }
    // List state is keyed on the business, so switching business starts from empty.
    val items = remember(kind, bizId) { mutableStateOf<List<Invoice>>(emptyList()) }
    val cursor = remember(kind, bizId) { mutableStateOf<String?>(null) }
    val page = remember(kind, bizId) { mutableStateOf<InvoicePage?>(null) }
    val dayEnd = remember(kind, bizId) { mutableStateOf<DayEnd?>(null) }
    val more = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Any filter, the business, or a change to InvoiceNav.changed restarts the load from the first
    // page, cancelling any load in flight.
    LaunchedEffect(kind, bizId, periodState.value, q.value, due.value, InvoiceNav.changed.intValue) {
        // Cleared first so an old error does not stay over fresh results.
        errorMsg.value = null
        try {
            // A null cursor asks for the first page.
            val first = InvoiceApi.listBiz(kind, bizId, periodState.value, q.value, null, due.value)
            page.value = first
            items.value = first.items
            cursor.value = first.cursor
            // The day summary is fetched only for today and cleared for other periods. It comes
            // after the page, so if it fails, the new page stays and the error shows.
            dayEnd.value = if (periodState.value == "today") InvoiceApi.daySummary(kind, bizId) else null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
        }
    }
    val bn = isBangla()
    Column(Modifier.fillMaxWidth().testTag("biz_invoices"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Three fixed periods plus the current month from InvoiceMonths.current().
            for (p in listOf("today", "7d", "30d", InvoiceMonths.current())) {
                FilterChip(periodState.value == p, { periodState.value = p }, { Text(InvoiceKinds.period(p)) }, Modifier.testTag("biz_period_$p"))
            }
            FilterChip(due.value, { due.value = !due.value }, { Text(tr("Due only", "শুধু বাকি")) }, Modifier.testTag("biz_due_only"))
        }
        // Search text is capped at 40 characters, and each change restarts the load.
        OutlinedTextField(q.value, { q.value = it.take(40) }, Modifier.fillMaxWidth().testTag("biz_invoice_search"),
            label = { Text(tr("Receipt no. or name", "রসিদ নং বা নাম")) }, singleLine = true)
        ErrorText(errorMsg.value)
        // The totals card appears only when the page carries a sum.
        page.value?.sum?.let { sum ->
            Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = scheme.secondaryContainer)) {
                // The void count comes from the receipts loaded so far, not from the sum.
                BizInvoicesSummary(scheme, periodState, sum, items.value.count { it.isVoid }, dayEnd)
            }
        }
        if (showPendingCard) {
            // Dues are listed only when asked for; a blank name shows as walk-in.
            for (d in page.value?.dues.orEmpty()) {
                Text(d.name.ifBlank { tr("Walk-in", "সরাসরি") } + " · " + InvoiceText.money(d.due, bn), Modifier.testTag("biz_due_row"), color = scheme.error)
            }
        }
        // Shown only once a page has arrived and held no receipts.
        if (page.value != null && items.value.isEmpty()) Text(tr("No receipts", "কোনো রসিদ নেই"), style = MaterialTheme.typography.bodyMedium)
        // Business rows open the receipt with manage set.
        for (inv in items.value) InvoiceRow(inv, bn) { InvoiceNav.open(inv, manage = true) }
        if (cursor.value != null) {
            TextButton({
                // Appends the next page after the current items; the button is disabled while that
                // load runs.
                scope.launch { BizInvoicesLoad(more, kind, bizId, cursor.value, periodState, q, due, items.value, items, cursor, errorMsg).run() }
            }, Modifier.testTag("biz_more"), enabled = !more.value) { ShowMoreLabel(more) }
        }
    }
}

/** A link that opens a receipt by id, for the patient. */
@Composable
fun ReceiptLink(invoiceId: String) {
    // A blank id draws nothing.
    if (invoiceId.isBlank()) return
    TextButton({ InvoiceNav.openId(invoiceId) }, Modifier.testTag("receipt_link")) { Text(tr("See receipt", "রসিদ দেখুন")) }
}

/** A link that opens a receipt by id, for the business that gave it. */
@Composable
fun BizReceiptAction(invoiceId: String) {
    if (invoiceId.isBlank()) return
    // Opens the same receipt as ReceiptLink, but with manage set, for the business that gave it.
    TextButton({ InvoiceNav.openId(invoiceId, manage = true) }, Modifier.testTag("biz_receipt")) { Text(tr("Receipt", "রসিদ")) }
}

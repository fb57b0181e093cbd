/*
 * Builds the business side of payments in Compose: the entry card, the tabbed panel, the monthly
 * list, the dialogs on each request, and the settings editor. A few payer-side entry points sit
 * alongside. PayBizList loads a month through PayApi.bizList and reloads when the month, the
 * filter, its own reload counter or PayNav.changed moves. The confirm, reject and refund dialogs
 * close themselves, bump PayNav and call onChanged, so this list and any other watcher fetch
 * again. PaySettingsPanel keeps one draft per known method and sends every change through run.
 * When the server asks for a fresh login, run parks the call until PayReauthDialog succeeds.
 */
package com.garreto.blood.pay

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.PillTab
import com.garreto.blood.core.ui.PillTabs
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.invoice.InvoiceMonths
import com.garreto.blood.invoice.InvoiceNav
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** A business's payments card: what it is for, and the way into its payments. */
@Composable
fun BizPayCard(kind: String, bizId: String?, assistant: Boolean = false, subtitle: String = "", testTag: String = "biz_pay_card") {
    // Renders nothing at all when the business gate for this kind is off.
    if (!PayGate.rememberBiz(kind)) return
    Card(Modifier.fillMaxWidth().testTag(testTag)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(tr("Payments", "পেমেন্ট"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            if (subtitle.isNotBlank()) SmallNote(subtitle)
            BizPaymentsButton(kind, bizId, assistant)
        }
    }
}

/** Opens the business's payments screen. */
@Composable
fun BizPaymentsButton(kind: String, bizId: String?, assistant: Boolean = false) {
    // Only hands kind, bizId and assistant to PayNav, which opens the screen.
    Button({ PayNav.openBiz(kind, bizId, assistant) }, Modifier.fillMaxWidth().testTag("biz_payments_open")) {
        Text(tr("See payments", "পেমেন্ট দেখুন"))
    }
}

/** The payments screen of [PayNav.biz]: the business is the given one, else the caller's own. */
@Composable
fun BizPaymentsDialog(b: PayNav.Biz, onDismiss: () -> Unit) {
    // These states are keyed on b, so opening the dialog for another business starts fresh.
    val kind = remember(b) { mutableStateOf(b.kind) }
    // With no bizId given, falls back to the caller's default business, which may also be null.
    val bizId = remember(b) { mutableStateOf(b.bizId ?: PayBiz.defaultBizId(b.kind)) }
    val errorMsg = remember(b) {
        // The message is set up front when no business could be found.
        mutableStateOf(if (bizId.value == null) tr("No business to show", "দেখানোর মতো ব্যবসা নেই") else null)
    }
    // The current kind, bizId and error state are handed to the dialog body.
    FullScreenDialog(onDismiss) { PayBusinessBizPaymentsDialog2(onDismiss, b, kind, bizId, errorMsg) }
}

/** Payments waiting to be checked, all payments of a month, and (for the owner) the settings. */
@Composable
fun BizPaymentsPanel(kind: String, bizId: String, assistant: Boolean = false, tab: Int = 0) {
    // An assistant has no Settings tab, so a requested tab 2 is capped to 1, while the owner's tab
    // is kept within 0 to 2.
    val selected = remember(tab) { mutableIntStateOf(if (assistant) tab.coerceAtMost(1) else tab.coerceIn(0, 2)) }
    // The Settings tab is added only for the owner, so the tab count matches the cap above.
    val tabs = listOf(PillTab(tr("To check", "মেলাতে হবে")), PillTab(tr("All", "সব"))) +
        if (assistant) emptyList() else listOf(PillTab(tr("Settings", "সেটিংস")))
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)) {
        PillTabs(selected.intValue, tabs, { selected.intValue = it }, Modifier.testTag("biz_pay_tabs"))
        // The else branch is reached only by tab 2, which only the owner can select.
        when (selected.intValue) {
            // "To check" is the same list, filtered to requests the payer has marked as paid.
            0 -> PayBizList(kind, bizId, "claimed")
            1 -> PayBizList(kind, bizId, "all")
            else -> PaySettingsPanel(kind, bizId)
        }
    }
}

/** A month of a business's payment requests with its sums, status chips and the CSV export. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PayBizList(kind: String, bizId: String, initialFilter: String) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Starts at the current month and is not keyed, so a chosen month outlives filter changes.
    val month = remember { mutableStateOf(InvoiceMonths.current()) }
    // Keyed on initialFilter, so switching between the two list tabs resets the chip to that tab's
    // filter.
    val filter = remember(initialFilter) { mutableStateOf(initialFilter) }
    val exporting = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val items = remember { mutableStateOf<List<PayRequest>?>(null) }
    val summary = remember { mutableStateOf<PaySummary?>(null) }
    val reload = remember { mutableIntStateOf(0) }
    // Any key change reruns the fetch. PayNav.changed is included so actions taken on other
    // screens refresh this list too.
    LaunchedEffect(kind, bizId, month.value, filter.value, reload.intValue, PayNav.changed.intValue) {
        try {
            val (list, sum) = PayApi.bizList(kind, bizId, month.value, filter.value)
            items.value = list
            summary.value = sum
            errorMsg.value = null
        } catch (e: Throwable) {
            // Real cancellation, such as leaving the screen, is rethrown. A timeout is caught and
            // shown as an error like any other failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // Clears the list and sums on failure, so an old month's rows are not shown under the
            // new month's error.
            items.value = null
            summary.value = null
            errorMsg.value = PayText.error(e)
        }
    }
    // Remembered once per scope, business and context. The month is passed as state, so the export
    // always reads the month currently chosen.
    val body = remember(scope, kind, bizId, context) { PayBizListContent(scope, kind, bizId, month, context, exporting, errorMsg) }
    body()
    // The summary line appears only after a successful load, and a missing collected figure is
    // shown as 0.
    summary.value?.let { s ->
        Text(tr("Received ", "পাওয়া ") + PayText.money(s.collected ?: 0.0) +
            tr(" · to check ${s.pending} · open ${s.open}", " · মেলাতে হবে ${s.pending} · খোলা ${s.open}"),
            Modifier.testTag("pay_biz_summary"), style = MaterialTheme.typography.bodyMedium)
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Selecting a chip changes filter.value, which is one of the effect's keys, so the list
        // reloads.
        for (f in PayBiz.STATUS_FILTERS) {
            FilterChip(filter.value == f, { filter.value = f }, { Text(PayBiz.filterLabel(f)) }, Modifier.testTag("pay_filter_$f"))
        }
    }
    ErrorText(errorMsg.value)
    val list = items.value
    // "No payments" shows only for a loaded empty list. A null list, whether still loading or
    // failed, shows nothing here.
    if (list != null && list.isEmpty()) SmallNote(tr("No payments here", "এখানে কোনো পেমেন্ট নেই"))
    // Each card bumps the local reload counter when it changes, so only this list fetches again
    // for that reason.
    for (r in list.orEmpty()) PayClaimCard(r) { reload.intValue++ }
}

/** One payment request on the business side, with what can be done with it. */
@Composable
fun PayClaimCard(r: PayRequest, onChanged: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    // The dialog flags are keyed on the request id, so a card reused for another request does not
    // keep an open dialog.
    val confirming = remember(r.id) { mutableStateOf(false) }
    val rejecting = remember(r.id) { mutableStateOf(false) }
    val refunding = remember(r.id) { mutableStateOf(false) }
    Card(Modifier.fillMaxWidth().testTag("pay_biz_row")) {
        // Requests that can still be decided get the confirm and reject view. All others get the
        // summary with refund and receipt actions.
        if (PayRules.canDecide(r)) {
            // Finds the business's method entry that matches the claim's method. It is null when
            // there is no claim or no match.
            val method = r.methods.firstOrNull { it.method == r.claim?.method }
            PayClaimCardLambda(r.claim, method, scheme, r, confirming, rejecting)(this)
        } else {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(r.payerName.ifBlank { tr("Patient", "রোগী") } + " · " + PayText.money(r.amount), fontWeight = FontWeight.SemiBold)
                Text(PayText.purpose(r.purpose) + " · " + PayText.bizStatus(r.status), style = MaterialTheme.typography.bodySmall)
                // The refund action is offered only when PayRules allows it for this request.
                if (PayRules.canRefund(r)) {
                    SmallAction(BizPayText.REFUND_BTN, null, { refunding.value = true }, Modifier.testTag("pay_refund"))
                }
                // The receipt link appears only once an invoice id is set.
                if (r.invoiceId.isNotBlank()) SmallAction(BizPayText.SEE_RECEIPT, null, { InvoiceNav.openId(r.invoiceId, manage = true) })
            }
        }
    }
    // A confirm closes the dialog, announces the new invoice, then bumps the shared counter and
    // reloads this list.
    if (confirming.value) PayConfirmDialog(r, { confirming.value = false }) {
        confirming.value = false
        InvoiceNav.issued(it)
        PayNav.bump()
        onChanged()
    }
    // Reject and refund follow the same order: close, bump the shared counter, then reload
    // locally.
    if (rejecting.value) PayRejectDialog(r, { rejecting.value = false }) { rejecting.value = false; PayNav.bump(); onChanged() }
    if (refunding.value) PayRefundDialog(r, { refunding.value = false }) { refunding.value = false; PayNav.bump(); onChanged() }
}

/** The business ticks off what it checked in its own wallet app, then confirms. */
@Composable
fun PayConfirmDialog(r: PayRequest, onDismiss: () -> Unit, onDone: (com.garreto.blood.invoice.Invoice) -> Unit) {
    val scope = rememberCoroutineScope()
    // The checks the business ticked start empty each time the dialog is composed.
    val ticked = remember { mutableStateOf<Set<String>>(emptySet()) }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Neither outside taps nor Cancel can close the dialog while the confirm call runs, because
    // both check busy.
    AlertDialog(
        onDismissRequest = { if (!busy.value) onDismiss() },
        title = { Text(tr("Did you get it?", "টাকা পেয়েছেন?")) },
        text = { PayConfirmDialogContent(r, r.claim, ticked, errorMsg) },
        confirmButton = { PayConfirmYesButton(r, scope, onDone, busy, ticked, errorMsg) },
        dismissButton = { TextButton(onDismiss, enabled = !busy.value) { with(PayBusinessCancelText) { invoke() } } },
    )
}

/** The business says the money did not come, with a reason the payer is told. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PayRejectDialog(r: PayRequest, onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The reason stays null until a chip is picked.
    val reason = remember { mutableStateOf<String?>(null) }
    val note = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // The confirm button gets the reason and note as lambdas, so it reads their latest values when
    // pressed rather than those from when it was built.
    AlertDialog(
        onDismissRequest = { if (!busy.value) onDismiss() },
        title = { Text(tr("Not received", "পাইনি")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Selecting a chip replaces any earlier choice, so only one reason is held.
                    for (why in PayRules.REJECT_REASONS) {
                        FilterChip(reason.value == why, { reason.value = why }, { Text(PayText.rejectReason(why)) }, Modifier.testTag("pay_reject_$why"))
                    }
                }
                // Input beyond 200 characters is cut off as it is typed.
                OutlinedTextField(note.value, { note.value = it.take(200) }, Modifier.fillMaxWidth().testTag("pay_reject_note"),
                    label = { Text(tr("Note for the patient", "রোগীর জন্য নোট")) })
                ErrorText(errorMsg.value)
            }
        },
        confirmButton = { PayRejectDialog3(scope, r, onDone, busy, { reason.value }, { note.value }, { errorMsg.value = it }) },
        dismissButton = { TextButton(onDismiss, enabled = !busy.value) { with(PayBusinessCancelTextButton) { invoke() } } },
    )
}

/** Money back to the payer: through the gateway when it paid online, else recorded as sent by hand. */
@Composable
fun PayRefundDialog(r: PayRequest, onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    // owed is what the business still owes the payer, and room is the most that may be refunded
    // now. The two are kept apart for the prefill and for the check.
    val owed = PayRules.owedAmount(r)
    val room = PayRules.refundRoom(r)
    // Prefilled with the owed amount in input form.
    val amount = remember { mutableStateOf(BizPayRules.amountInput(owed)) }
    val busy = remember { mutableStateOf(false) }
    val pending = remember { mutableStateOf(false) }
    val byHand = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Rechecked on every recomposition against room, so the send button follows the typed amount.
    val amountOk = PayRules.refundAmountOk(amount.value, room)
    AlertDialog(
        onDismissRequest = { if (!busy.value) onDismiss() },
        title = { Text(BizPayText.REFUND_TITLE) },
        text = { GatewayRefundDialogContent(r, amountOk, room, amount, errorMsg) },
        confirmButton = { RefundSendButton(amountOk, scope, r, owed, { onDone() }, pending, busy, errorMsg, amount, byHand) },
        dismissButton = { TextButton(onDismiss, enabled = !busy.value) { Text(BizPayText.CANCEL) } },
    )
}

/** The export of [PayBizListContent]: the month's payments as CSV, shared through the picker. */
internal class PayCsvExport(
    private val exporting: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val kind: String,
    private val bizId: String,
    private val month: MutableState<String>,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Receives the scope as the lambda argument and does not launch anything on it itself.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The flag drives the spinner in PayCsvButtonLabel while the fetch and share run.
        exporting.value = true
        errorMsg.value = null
        try {
            // The month is read once, so the fetched CSV and the share use the same month even if
            // the choice changes meanwhile.
            val m = month.value
            PayBiz.shareCsv(context, kind, m, PayApi.exportCsv(kind, bizId, m))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = PayText.error(e)
        }
        // Reset after the share or after a caught error, so the button becomes usable again.
        exporting.value = false
    }
}

/** The CSV button's label, a spinner while the export runs. */
internal class PayCsvButtonLabel(private val exporting: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The same label is used for both the idle and the busy state, and ButtonContent decides
        // between text and spinner from the flag.
        ButtonContent(exporting.value, tr("Share the month as CSV", "মাসের হিসাব CSV শেয়ার"))
    }
}

/** Payee numbers, chamber advances, the online refund window and the gateway of one business. */
@Composable
fun PaySettingsPanel(kind: String, bizId: String?, purposeLabel: Boolean = false) {
    // Falls back to the default business, and shows nothing when neither id exists.
    val bid = bizId ?: PayBiz.defaultBizId(kind) ?: return
    val scope = rememberCoroutineScope()
    val scheme = MaterialTheme.colorScheme
    // The server settings, drafts and refund hours are keyed on the business, so switching
    // business drops edits meant for the old one.
    val settings = remember(kind, bid) { mutableStateOf<PaySettings?>(null) }
    val drafts = remember(kind, bid) { mutableStateOf<List<PayMethod>>(emptyList()) }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    val asking = remember { mutableStateOf(false) }
    // Holds the call to retry after a fresh login. While it is non-null the reauth dialog is
    // shown.
    val reauthThen = remember { mutableStateOf<(() -> Unit)?>(null) }
    val refundHours = remember(kind, bid) { mutableStateOf<Int?>(null) }
    // Builds one draft for every method in PayRules.METHODS, using the saved entry when present,
    // else a blank inactive one, so each method always has an editor row.
    val show = { s: PaySettings ->
        settings.value = s
        drafts.value = PayRules.METHODS.map { m -> s.methods.firstOrNull { it.method == m } ?: PayMethod(m, "", active = false) }
        refundHours.value = s.onlineRefundHours
    }
    // Loads once per business. A failed load leaves settings null and shows the error.
    LaunchedEffect(kind, bid) {
        try {
            show(PayApi.methodsGet(kind, bid))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = PayText.error(e)
        }
    }
    // Runs a settings call; a call that needs a fresh login is kept and run again after it.
    fun run(call: suspend () -> PaySettings, done: String) {
        // Every settings change goes through here, so all of them share one busy flag and one
        // message slot.
        scope.launch {
            busy.value = true
            errorMsg.value = null
            infoMsg.value = null
            try {
                // The reply replaces the settings and rebuilds the drafts, so saved values win
                // over anything still typed.
                show(call())
                infoMsg.value = done
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                // A reauth error stores a closure that reruns this same call with the same
                // message, and the dialog below runs it after login. Any other error is shown.
                if (PayReauth.needed(e)) reauthThen.value = { run(call, done) } else errorMsg.value = PayText.error(e)
            }
            busy.value = false
        }
    }
    Column(Modifier.fillMaxWidth().testTag("pay_settings"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (purposeLabel) Text(tr("Numbers patients pay to", "রোগী যে নম্বরে টাকা দেবেন"), style = MaterialTheme.typography.titleSmall)
        val s = settings.value
        // A frozen state is shown as a warning, and the save button below is disabled while
        // frozen.
        if (s?.frozen == true) Text(PayFreezeText.frozen(), Modifier.testTag("pay_frozen"), color = scheme.error)
        SmallNote(PayText.COOL_OFF)
        drafts.value.forEachIndexed { i, m ->
            val saved = s?.methods?.firstOrNull { it.method == m.method }
            // A number is flagged only when typed and invalid. A blank field is never flagged.
            val bad = m.number.isNotBlank() && !PayRules.numberOk(m.number)
            // Marks a draft whose number differs from the saved one, which is the case the
            // cool-off note refers to. Clearing a number does not count.
            val changed = saved != null && saved.number != m.number && m.number.isNotBlank()
            Card(Modifier.fillMaxWidth()) {
                // Editing writes a changed copy of the list with row i replaced, so the state gets
                // a new value and recomposes.
                PayMethodEditorContent(m, bad, { next -> drafts.value = drafts.value.toMutableList().also { it[i] = next } }, saved, changed, scheme)(this)
            }
        }
        ErrorText(errorMsg.value)
        InfoText(infoMsg.value)
        // One invalid number anywhere disables saving all of them.
        val anyBad = drafts.value.any { it.number.isNotBlank() && !PayRules.numberOk(it.number) }
        // Only numbers that are filled in are sent, so a cleared number is left out of the saved
        // list.
        Button({ run({ PayApi.methodsSet(kind, bid, drafts.value.filter { it.number.isNotBlank() }) }, tr("Saved", "সেভ হয়েছে")) },
            Modifier.fillMaxWidth().testTag("pay_methods_save"), enabled = !busy.value && !anyBad && s?.frozen != true) {
            ButtonContent(busy.value, tr("Save numbers", "নম্বর সেভ করুন"))
        }
        // Shows at most the last five changes, newest first, and hides the box once frozen.
        if (s != null && !s.frozen) {
            Card(Modifier.fillMaxWidth()) { PayChangesBoxContent(s.changes.takeLast(5).reversed(), scheme, asking)() }
        }
        // Advances and the refund window exist only for chambers, and only once settings have
        // loaded.
        if (kind == "chamber" && s != null) {
            if (s.advanceAllowed) {
                // Saving one advance sends the whole list with only that chamber replaced. It also
                // sends the saved refund hours, not the chip value being edited.
                for (a in s.advances) ChamberAdvanceRow(a, busy.value) { next ->
                    run({ PayApi.methodsSave(kind, bid, s.advances.map { if (it.chamberKey == next.chamberKey) next else it }, s.onlineRefundHours) },
                        tr("Saved", "সেভ হয়েছে"))
                }
            }
            Text(tr("Online visit refund", "অনলাইন ভিজিটের টাকা ফেরত"), style = MaterialTheme.typography.titleSmall)
            @OptIn(ExperimentalLayoutApi::class)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The chips edit refundHours only. Nothing is sent until Save is pressed.
                with(OnlineRefundHoursChips(refundHours)) { Content() }
            }
            // Launches its own save with the current refundHours rather than going through run.
            SmallAction(tr("Save", "সেভ"), null, { scope.launch { onlineRefundSave(busy, errorMsg, bid, refundHours, infoMsg) } },
                Modifier.testTag("pay_refund_hours_save"), enabled = !busy.value)
        }
        // The gateway card appears only when the pay_biz_pgw gate is on.
        if (PayGate.rememberOn("pay_biz_pgw")) BizGatewayCard(kind, bid)
    }
    // Asks before freezing. Confirming goes through run, so a freeze that needs a fresh login is
    // retried after it.
    if (asking.value) {
        AlertDialog(
            onDismissRequest = { asking.value = false },
            title = { Text(PayFreezeText.title()) },
            text = { Text(PayFreezeText.question()) },
            confirmButton = {
                TextButton({ asking.value = false; run({ PayApi.freeze(kind, bid) }, PayFreezeText.frozen()) }, Modifier.testTag("pay_freeze_yes")) {
                    Text(PayFreezeText.button())
                }
            },
            dismissButton = { TextButton({ asking.value = false }) { Text(tr("Cancel", "বাতিল")) } },
        )
    }
    // Dismissing drops the parked call. On success the slot is cleared first, then the call runs.
    reauthThen.value?.let { then -> PayReauthDialog({ reauthThen.value = null }) { reauthThen.value = null; then() } }
}

/** One chamber's advance: its own editing state around [ChamberAdvanceRowContent]. */
@Composable
fun ChamberAdvanceRow(advance: ChamberAdvance, busy: Boolean, onSave: (ChamberAdvance) -> Unit) {
    // The editing state is keyed on the advance, so a fresh value from the server resets any
    // edits. An advance that is off starts with an empty amount.
    val amount = remember(advance) { mutableStateOf(if (advance.on) BizPayRules.amountInput(advance.amount) else "") }
    val on = remember(advance) { mutableStateOf(advance.on) }
    val hours = remember(advance) { mutableIntStateOf(advance.refundableUntilHoursBefore) }
    // Returns null for input that cannot be read, which counts as bad while the advance is on.
    val v = com.garreto.blood.invoice.InvoiceMath.parse(amount.value)
    // While on, the amount must be from 1 to 5000, so 0, 6000 or unreadable text is bad.
    val bad = on.value && (v == null || v < 1 || v > 5000)
    // With a fee of 500, an advance of 600 is over the fee. With no fee known, this check never
    // fires.
    val overFee = on.value && v != null && advance.fee != null && v > advance.fee
    Card(Modifier.fillMaxWidth().testTag("pay_advance_${advance.chamberKey}")) {
        // Either problem marks the row as invalid, and overFee is also passed on separately.
        ChamberAdvanceRowContent(advance, amount, bad || overFee, overFee, onSave, on, v, hours, busy)()
    }
}

/** A fresh login by e-mailed code, asked before a payment setting may change. */
@Composable
fun PayReauthDialog(
    onDismiss: () -> Unit,
    title: String = PayText.error(ServerError("", "reauth_required")),
    confirmLabel: String = tr("Continue", "চালিয়ে যান"),
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Read once when the dialog opens. An absent address becomes an empty string.
    val email = remember { AuthRepository.currentEmail.orEmpty() }
    val busy = remember { mutableStateOf(false) }
    val sent = remember { mutableStateOf(false) }
    val code = remember { mutableStateOf("") }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = { if (!busy.value) onDismiss() },
        text = { PayReauthDialogBody(title, email, sent, code, errorMsg) },
        confirmButton = { PayReauthGoButton(email, scope, onDone, busy, sent, code, errorMsg, confirmLabel) },
        dismissButton = { TextButton(onDismiss, enabled = !busy.value) { Text(tr("Cancel", "বাতিল")) } },
    )
}

/** The business asks the customer to pay this online; the customer gets the request. */
@Composable
fun PayAskAction(refType: String, refId: String, purpose: String) {
    // Returns early for a blank ref, for a purpose with no gate key, or when that gate is off.
    if (refId.isBlank() || !PayGate.rememberOn(PayGate.keyFor(purpose) ?: return)) return
    val scope = rememberCoroutineScope()
    val asking = remember { mutableStateOf(false) }
    val askBusy = remember { mutableStateOf(false) }
    val askError = remember { mutableStateOf<String?>(null) }
    // Once a request is made, its result replaces the action with a line showing the amount asked.
    val askDone = remember { mutableStateOf<PayRequest?>(null) }
    val done = askDone.value
    if (done != null) {
        Text(tr("Payment asked: ", "পেমেন্ট চাওয়া হয়েছে: ") + PayText.money(done.amount), Modifier.testTag("pay_asked"),
            style = MaterialTheme.typography.bodySmall)
    } else {
        SmallAction(tr("Ask to pay online", "অনলাইনে টাকা চান"), null, { asking.value = true }, Modifier.testTag("pay_ask"))
    }
    if (asking.value) {
        AlertDialog(
            onDismissRequest = { if (!askBusy.value) asking.value = false },
            title = { Text(tr("Ask to pay online?", "অনলাইনে টাকা চাইবেন?")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(PayText.purpose(purpose))
                    ErrorText(askError.value)
                }
            },
            confirmButton = { PayAskButton(scope, refType, refId, purpose, askBusy, askError, askDone, asking) },
            dismissButton = { PayAskCancelButton(asking, askBusy).Content() },
        )
    }
}

/** The payer's way into a payment request of [refId], once the business has asked for one. */
@Composable
fun PayRefButton(refId: String, purpose: String, closed: Boolean = false) {
    // Shown only to patients whose payment gate is on, and only for a non-blank ref.
    if (refId.isBlank() || !PayGate.rememberPatient()) return
    val all by PayStore.all.collectAsState()
    // Refreshes the store when the ref or the shared change counter moves, so new requests show
    // up.
    LaunchedEffect(refId, PayNav.changed.intValue) { PayStore.refresh(null, PayNav.changed.intValue) }
    // Looks up the request in the store again whenever the store changes. It returns with nothing
    // shown when there is none.
    val r = remember(all, refId, purpose) { PayStore.forRef(refId, purpose) } ?: return
    // A closed order shows only a request that is still waiting for the payer's money.
    if (closed && r.status !in setOf("open", "rejected")) return
    // Tapping opens the request through PayNav.
    SmallAction(PayText.purpose(r.purpose) + " · " + PayText.status(r.status), null, { PayNav.open(r) }, Modifier.testTag("pay_ref_$refId"))
}

/** The payer's fee for a doctor's report review: starts the payment, or reopens the one already started. */
@Composable
fun ReviewFeeEntry(feeLabel: String, canStart: Boolean, labOrderId: String, payRequestId: String = "", asUid: String? = null) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // When starting is not allowed but a request already exists, that request is opened. Otherwise
    // a new review payment is started.
    val onClick = {
        if (!canStart && payRequestId.isNotBlank()) PayNav.openId(payRequestId, asUid)
        else scope.launch { reviewFeeRequest(busy, errorMsg, labOrderId, asUid.orEmpty()) }
        Unit
    }
    // The action is enabled when a payment can be started or an existing one reopened. Its spinner
    // follows busy.
    SmallAction(tr("Pay the fee ", "ফি দিন ") + feeLabel, R.drawable.ic_payments, onClick, Modifier.testTag("review_pay"),
        primary = true, enabled = canStart || payRequestId.isNotBlank(), busy = busy.value)
    ErrorText(errorMsg.value)
}

/** The ambulance fare's payment, for the patient. */
@Composable
fun AmbFarePay(reqId: String, status: String) {
    // Once the ride's status is "done", only a request still open or rejected is shown.
    PayRefButton(reqId, PayRules.AMB_FARE, closed = status == "done")
}

/** The business's numbers are the only place to pay; nothing else asks for money. */
@Composable
fun PayOnlyHereWarning() {
    // Shown in the error color, as a small warning.
    Text(PayText.ONLY_HERE, Modifier.testTag("pay_only_here"), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
}

/*
 * Builds the payer's side of a payment in Compose: PaySheet draws one PayRequest and picks its
 * sections (rejection, online gateway, manual claim, refunds, report) through PayRules and
 * BizPayRules checks on that request. Each section keeps its own remembered MutableState objects
 * and passes them down to content helpers, and any newer request from the server goes back to the
 * caller through onChanged. PaySheetDialog shows the request it was given at once, then swaps in a
 * fresh copy that it also writes to PayStore. PayResultDialog polls the gateway after the payer
 * returns from it, and stops on success, on a settled non-pending outcome, or when the poll count
 * runs out. Suspend helpers such as payClaimSubmit set a busy flag around the network call and
 * turn any failure other than plain cancellation into error text.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay

/** The payer's sheet for one payment request: what is owed, how to pay it, and what happened. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PaySheet(r: PayRequest, asUid: String?, onChanged: (PayRequest) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Holds the reason picked in the report dialog; null means the dialog is closed, and the
    // report button opens it by setting the first reason.
    val reporting = remember { mutableStateOf<String?>(null) }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // When the business name is blank, the heading falls back to a name chosen by the
        // request's kind.
        Text(r.bizName.ifBlank { PayText.who(r.kind) }, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Text(PayText.purpose(r.purpose) + " · " + PayText.money(r.amount), Modifier.testTag("pay_amount"))
        Text(PayText.status(r.status), Modifier.testTag("pay_status"), color = scheme.primary)
        if (r.demo) SmallNote(PayText.DEMO)
        for (step in PayRules.timeline(r)) {
            // Steps marked DONE get a check mark; every other mark gets a bullet.
            Text((if (step.mark == PayRules.Mark.DONE) "✓ " else "• ") + step.label, style = MaterialTheme.typography.bodySmall)
        }
        if (r.status == "rejected") {
            Surface(color = scheme.errorContainer, shape = MaterialTheme.shapes.medium) {
                PaySheetColumnContent(r, scheme, reporting).Content()
            }
        }
        if (BizPayRules.canPayOnline(r)) {
            // These gateway states have no key, so they last as long as this block stays composed;
            // the claim fields below are keyed by r.id instead.
            val gwError = remember { mutableStateOf<String?>(null) }
            val gwBusy = remember { mutableStateOf(false) }
            // This flag is handed to the gateway section, and the polling below starts only once
            // it is true.
            val opened = remember { mutableStateOf(false) }
            Surface(color = scheme.primaryContainer, shape = MaterialTheme.shapes.medium) {
                PayGatewaySectionContent(r, scheme, scope, asUid.orEmpty(), context, gwError, gwBusy, opened)()
            }
            // Once the checkout is open outside, the request is fetched again now and then.
            LaunchedEffect(opened.value, r.status) {
                if (!opened.value) return@LaunchedEffect
                // Makes at most POLL_TIMES fetches, each one after a POLL_MS wait; leaving
                // composition cancels the loop.
                repeat(BizPayRules.POLL_TIMES) {
                    delay(BizPayRules.POLL_MS)
                    observePayStatus(r, asUid.orEmpty(), onChanged)
                }
            }
        }
        if (PayRules.canClaim(r)) {
            val methods = r.activeMethods
            // Keyed by r.id, so typed entries survive status updates to the same request but reset
            // when the sheet shows another request.
            val methodState = remember(r.id) { mutableStateOf<String?>(null) }
            val trx = remember(r.id) { mutableStateOf("") }
            val last4 = remember(r.id) { mutableStateOf("") }
            val tried = remember(r.id) { mutableStateOf(false) }
            val errorMsg = remember(r.id) { mutableStateOf<String?>(null) }
            val busy = remember(r.id) { mutableStateOf(false) }
            // Looks the selection up by method name and falls back to the first method when
            // nothing is picked or the picked name is no longer active.
            val method = methods.firstOrNull { it.method == methodState.value } ?: methods.first()
            Surface(color = scheme.surfaceContainer, shape = MaterialTheme.shapes.medium) {
                // trxBad and last4Bad are worked out again on every recomposition from the current
                // text.
                PayClaimSectionContent(
                    methods, method, methodState, trx, r,
                    trxBad = !PayRules.trxOk(method.method, trx.value), last4Bad = !PayRules.last4Ok(last4.value),
                    last4State = last4, scope = scope, asUid = asUid, onChanged = onChanged,
                    triedState = tried, errorMsgState = errorMsg, busyState = busy,
                )
            }
        } else if (r.status in setOf("open", "rejected") && r.activeMethods.isEmpty() && !BizPayRules.canPayOnline(r)) {
            // Shown only when claiming is not allowed, the status is open or rejected, no wallet
            // numbers are active and online payment is off, so the payer is told why there is no
            // way to pay.
            SmallNote(PayText.NO_NUMBERS)
        }
        // The sent TrxID is shown only while the status is "claimed" and a claim is present.
        r.claim?.takeIf { r.status == "claimed" }?.let {
            Text("TrxID ${it.trxId} (${PayText.method(it.method)})", Modifier.testTag("pay_sent_trx"), fontFamily = FontFamily.Monospace)
        }
        if (r.refunds.isNotEmpty()) {
            // The refund busy and error states are not keyed, so they carry over while refunds
            // stay non-empty.
            val busy = remember { mutableStateOf(false) }
            val errorMsg = remember { mutableStateOf<String?>(null) }
            Surface(color = scheme.secondaryContainer, shape = MaterialTheme.shapes.medium) {
                PaySheetRefunds(r, scheme, scope, asUid, onChanged, busy, errorMsg)
            }
        }
        if (PayRules.canReport(r)) {
            // Opening the dialog preselects the first report reason.
            TextButton({ reporting.value = PayText.REPORT_REASONS.first() }, Modifier.testTag("pay_report")) {
                Text(tr("Report a problem", "সমস্যা জানান"))
            }
        }
        SmallNote(PayText.NO_PIN)
    }
    reporting.value?.let { first ->
        val pick = remember(first) { mutableStateOf(first) }
        // These states are remembered inside the let block, so closing the dialog drops them and
        // the next opening starts empty; pick is re-keyed by the first reason.
        val note = remember { mutableStateOf("") }
        val busy = remember { mutableStateOf(false) }
        val errorMsg = remember { mutableStateOf<String?>(null) }
        // Dismissing, Cancel, and the confirm button's close callback all set reporting to null,
        // which removes the dialog.
        AlertDialog(
            onDismissRequest = { reporting.value = null },
            title = { Text(tr("Report a problem", "সমস্যা জানান")) },
            text = { PayReportDialogContent(r, pick, note, errorMsg) },
            confirmButton = { ReportDialogButton(scope, r, asUid.orEmpty(), { reporting.value = null }, busy, errorMsg, pick, note) },
            dismissButton = { TextButton({ reporting.value = null }) { Text(tr("Cancel", "বাতিল")) } },
        )
    }
}

/** The wallet choices of a request, one chip each. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PayMethodPicker(methods: List<PayMethod>, selected: String, onSelect: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { PayMethodChipsContent(methods, selected, onSelect) }
}

/** The number to send to, selectable for copying; merchants also show the reference to give. */
@Composable
fun PayNumberRow(label: String, number: String, toPhone: String = "") {
    Column {
        Text(label, style = MaterialTheme.typography.labelMedium)
        // SelectionContainer lets the payer long-press the number and copy it.
        SelectionContainer { Text(number, Modifier.testTag("pay_number"), style = MaterialTheme.typography.titleLarge, fontFamily = FontFamily.Monospace) }
        if (toPhone.isNotBlank()) Text(PayText.REFERENCE + ": " + toPhone, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
fun PayStepList(steps: List<String>) {
    // Numbering starts at one, so the step at index 0 shows as "1. ".
    steps.forEachIndexed { i, s -> Row { Text("${i + 1}. $s", style = MaterialTheme.typography.bodyMedium) } }
}

@Composable
internal fun PayClaimSubmitLabel(busy: MutableState<Boolean>) {
    ButtonContent(busy.value, PayText.SENT)
}

/** Sends the payer's claim (method, TrxID, last four digits) and hands on the updated request. */
internal suspend fun payClaimSubmit(
    onChanged: ((PayRequest) -> Unit)?,
    busyState: MutableState<Boolean>,
    request: PayRequest,
    method: PayMethod,
    asUid: String?,
    trxState: MutableState<String>,
    last4State: MutableState<String>,
    errorMsgState: MutableState<String?>,
) {
    busyState.value = true
    try {
        // With a null onChanged the claim is still sent, but its result is thrown away.
        onChanged?.invoke(PayApi.claim(request.id, method.method, trxState.value, last4State.value, asUid))
    } catch (e: Throwable) {
        // Plain cancellation is rethrown so the coroutine can end; a timeout is also a
        // CancellationException but is treated as an ordinary failure and shown to the user.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        errorMsgState.value = PayText.error(e)
    }
    // Cleared after either a success or a reported failure.
    busyState.value = false
}

/** The sheet as a full-screen dialog: shown request first, then fetched fresh. */
@Composable
fun PaySheetDialog(show: PayNav.Show, onDismiss: () -> Unit) {
    // Keyed by show, so a new Show starts again from the request it carries.
    val req = remember(show) { mutableStateOf(show.request) }
    val errorMsg = remember(show) { mutableStateOf<String?>(null) }
    LaunchedEffect(show) {
        try {
            // The fetched request is cached in PayStore under the same asUid and replaces the one
            // on screen.
            req.value = PayApi.get(show.id, show.asUid).also { PayStore.put(it, show.asUid) }
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // An error is shown only when there is nothing to display; if the Show carried a
            // request, that copy stays without a message.
            if (req.value == null) errorMsg.value = PayText.error(e)
        }
    }
    FullScreenDialog(onDismiss) { PaySheetDialogContent(show, onDismiss, req, errorMsg) }
}

/** What came back from the gateway's return link: polls the request until it is settled. */
@Composable
fun PayResultDialog(res: BizPayNav.Result, onDismiss: () -> Unit) {
    // All four states are keyed by res, so a new gateway return starts the polling over from a
    // clean slate.
    val paid = remember(res) { mutableStateOf(false) }
    val errorMsg = remember(res) { mutableStateOf<String?>(null) }
    val gaveUp = remember(res) { mutableStateOf(false) }
    val id = remember(res) { mutableStateOf<String?>(null) }
    LaunchedEffect(res) {
        for (i in 0 until BizPayRules.POLL_TIMES) {
            val st = try {
                BizPayApi.status(res.checkoutId, res.asUid)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                // A failed poll shows the gateway error and the loop keeps going after the usual
                // delay.
                errorMsg.value = BizPayText.gwError(e); null
            }
            if (st != null) {
                // A status that arrives clears any error left by an earlier failed poll.
                errorMsg.value = null
                id.value = st.request?.id
                // Each request that comes back is cached so that other screens see the latest
                // state.
                st.request?.let { PayStore.put(it, res.asUid) }
                // On success the dialog marks the request paid, bumps PayNav, and returns without
                // setting gaveUp.
                if (BizPayRules.outcome(st.request, st.result) == BizPayRules.Outcome.SUCCESS) { paid.value = true; PayNav.bump(); return@LaunchedEffect }
                // Any outcome other than PENDING ends polling early, which falls through to
                // gaveUp.
                if (BizPayRules.outcome(st.request, st.result) != BizPayRules.Outcome.PENDING) break
            }
            delay(BizPayRules.POLL_MS)
        }
        // Reached after an early break or after POLL_TIMES attempts that all stayed pending.
        gaveUp.value = true
    }
    FullScreenDialog(onDismiss) { PayResultDialogContent(onDismiss, res, paid, errorMsg, gaveUp).Content() }
}

/** The result's body: paid, still waiting, or given up with the way back to the request. */
@Composable
internal fun PayResultBody(paid: Boolean, errorMsg: String?, gaveUp: Boolean, asUid: String?, onDismiss: () -> Unit) {
    // paid is checked before gaveUp; when both are false the waiting text is shown.
    when {
        paid -> Text(tr("Paid — thank you", "পেমেন্ট হয়েছে — ধন্যবাদ"), Modifier.testTag("pay_result_paid"), style = MaterialTheme.typography.titleMedium)
        gaveUp -> Text(tr("Not paid yet. If money left your account, it will show here once the business confirms.",
            "এখনো পেমেন্ট হয়নি। টাকা কেটে থাকলে প্রতিষ্ঠান নিশ্চিত করলে এখানে দেখাবে।"), Modifier.testTag("pay_result_unpaid"))
        else -> Text(tr("Checking the payment…", "পেমেন্ট যাচাই হচ্ছে…"), Modifier.testTag("pay_result_wait"))
    }
    ErrorText(errorMsg)
    TextButton(onDismiss, Modifier.fillMaxWidth().padding(top = 8.dp)) { Text(tr("Close", "বন্ধ")) }
}

/** For the patient: pay what is still due on a receipt, through a payment request. */
@Composable
fun PayDueButton(inv: Invoice, asUid: String?) {
    // Nothing at all is drawn when the receipt has no due.
    if (!inv.hasDue) return
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The button is off while busy.value is true, so repeated taps do not launch a second request.
    Button({ scope.launch { payDueRequest(busy, errorMsg, inv, asUid) } }, Modifier.fillMaxWidth().testTag("receipt_pay_due"), enabled = !busy.value) {
        ButtonContent(busy.value, tr("Pay the due", "বাকি পরিশোধ করুন"))
    }
    ErrorText(errorMsg.value)
}


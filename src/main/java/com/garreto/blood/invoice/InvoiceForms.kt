/*
 * Compose dialogs and form pieces that collect money and issue receipts or bills: finishing an
 * ambulance trip, taking a chamber visit fee, and billing lab tests. Each dialog holds its fields
 * in remembered state, parses typed amounts with InvoiceMath.parse and derives a flag that enables
 * submit. On submit it launches a coroutine that calls InvoiceApi and shows an error line on
 * failure. On success it hands the result to InvoiceNav.issued, though the ambulance dialog first
 * shows the returned receipt. A busy flag is set before each launch and cleared after it, and it
 * disables submit and dismiss while a request runs. LinesEditor and PaidNowFields hold no state
 * and report every edit through callbacks.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.ambulance.AmbCallText
import com.garreto.blood.ambulance.AmbDriverReq
import com.garreto.blood.core.data.Drafts
import com.garreto.blood.core.data.LocationHelper
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.doctor.Appointment
import com.garreto.blood.lab.LabPriceList
import com.garreto.blood.lab.LabSetupNet
import com.garreto.blood.pay.PayGate
import com.garreto.blood.rx.LabOrder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlin.math.floor

// An extra charge is bad when it is no positive number, or an "other" charge above 500.
internal fun badExtra(label: String, amount: String): Boolean {
    // Example: ("toll", "120") is fine; ("toll", "0") is bad; ("other", "600") is bad; ("toll",
    // "600") is fine, because the 500 cap applies only to the "other" label. An amount that parses
    // to null is bad.
    val parsed = InvoiceMath.parse(amount)
    return parsed == null || parsed <= 0 || (label == "other" && parsed > 500)
}

/**
 * Works in two phases. While finished is null it shows the fare form. Once InvoiceApi.ambFinish
 * returns, finished holds the result and the next composition shows only the receipt screen.
 */
@Composable
fun AmbFinishDialog(
    r: AmbDriverReq,
    almostDone: Boolean = false,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A trip already marked "done" reopens as a receipt view. This changes the titles and hides
    // the guide rate and the over-fare warning.
    val receiptOnly = r.status == "done"
    val notDone = !receiptOnly
    val title = if (!receiptOnly) tr("Finish trip", "ট্রিপ শেষ") else AmbCallText.receipt()
    val suggestedFare = r.suggestedFare
    var amount by remember {
        // The field starts from the agreed fare, else the suggested fare, else blank. Example:
        // agreed null and suggested 800 gives "800".
        val seed = (r.agreedFare ?: suggestedFare)?.toString() ?: ""
        mutableStateOf(seed)
    }
    var extras by remember { mutableStateOf(emptyList<Pair<String, String>>()) }
    var method by remember { mutableStateOf("cash") }
    var confirmPayNow by remember { mutableStateOf(false) }
    var noPayForever by remember { mutableStateOf(false) }
    var payRequestError by remember { mutableStateOf<String?>(null) }
    // Read on every composition. It is sent to ambFinish and decides whether the pay-later note is
    // shown.
    val rememberOn = PayGate.rememberOn("pay_ambulance")
    var paymentQueued by remember { mutableStateOf(false) }
    // The issued receipt, held while the screen shows it.
    var finished by remember { mutableStateOf<AmbFinished?>(null) }

    // Copied into a local val because Kotlin cannot smart-cast a delegated var like finished to
    // non-null.
    val done = finished
    if (done != null) {
        FormDialog(
            if (!receiptOnly) tr("Trip finished", "ট্রিপ শেষ") else AmbCallText.receiptGiven(),
            {
                // Dismissing the receipt and pressing Done both call onDone and then open the
                // issued invoice.
                onDone()
                InvoiceNav.issued(done.invoice)
            },
            {
                Text(
                    done.payRequestError,
                    Modifier.testTag("amb_pay_request_error"),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
            {
                Button({
                    onDone()
                    InvoiceNav.issued(done.invoice)
                }) { Text(tr("Done", "ঠিক আছে")) }
            },
            {},
        )
        // Returning here keeps the fare form from being composed under the receipt.
        return
    }

    val total = InvoiceMath.parse(amount)
    // Only extras that parse to a positive number become fees. Invalid rows are dropped here, but
    // badExtras still blocks finishing while any remain.
    val fees = extras.mapNotNull { (label, value) ->
        InvoiceMath.parse(value)?.takeIf { it > 0 }?.let { InvFee(label, it) }
    }
    val badExtras = extras.any { (label, value) -> badExtra(label, value) }
    val agreedFare = r.agreedFare ?: suggestedFare
    // Example: a total of 900 plus a toll of 100 sends 1000 to overChart against the agreed fare.
    // A 200 "other" charge is not added.
    val over = ambOverAgreed(total, fees, agreedFare)
    // Finishing needs a positive total and no bad extra row.
    val canFinish = total != null && total > 0 && !badExtras
    val anyBusy = confirmPayNow || noPayForever
    // Dismissal is ignored while a request is in flight.
    FormDialog(
        title,
        { if (!anyBusy) onDismiss() },
        {
            if (notDone) {
                suggestedFare?.let { sug ->
                    Text(
                        tr("Guide rate: ", "গাইড ভাড়া: ") + InvoiceText.money(sug.toDouble(), isBangla()),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            MoneyField(
                amount,
                { amount = it },
                tr("Total charged (৳)", "মোট চার্জ (৳)"),
                isError = amount.isNotBlank() && (total == null || total <= 0),
            )
            Text(tr("How was it paid?", "কীভাবে পেলেন?"), style = MaterialTheme.typography.labelLarge)
            PayMethodChips(method, { method = it })
            // This warning appears only while the trip is still open and the fare is over the
            // agreed amount.
            if (over && notDone) {
                Text(
                    tr(
                        "That's over the agreed fare. The car's owner must confirm this receipt, not just see it.",
                        "এটি ঠিক-করা ভাড়ার চেয়ে বেশি। গাড়ির মালিককে রসিদটি নিশ্চিত করতে হবে, শুধু দেখলেই হবে না।",
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
            }
            if (rememberOn) {
                Text(ambPayLaterNote(almostDone), style = MaterialTheme.typography.bodySmall)
            }
            payRequestError?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            }
        },
        {
            Button(
                {
                    // The flag is set before launching so the button and Cancel turn off at once.
                    confirmPayNow = true
                    payRequestError = null
                    scope.launch {
                        runCatching {
                            // The trip-end position is looked up at submit time. If it is null,
                            // both coordinates are passed as null.
                            val end = LocationHelper.tripEnd(context)
                            // canFinish already requires a positive total, so the 0.0 fallback
                            // only satisfies the type.
                            InvoiceApi.ambFinish(r.id, total ?: 0.0, fees, method, rememberOn, end?.first, end?.second)
                        }
                            .onSuccess { finished = it }
                            .onFailure { payRequestError = tr("Could not finish the trip.", "ট্রিপ শেষ করা যায়নি।") }
                        // This runs after either outcome, which re-enables the buttons.
                        confirmPayNow = false
                    }
                },
                enabled = canFinish && !anyBusy,
            ) { Text(title) }
        },
        {
            TextButton(onDismiss, enabled = !anyBusy) { Text(tr("Cancel", "বাতিল")) }
        },
    )
}

@Composable
fun ChamberFeeAction(a: Appointment) {
    // Shows nothing when the chamber invoice feature is off.
    if (!invOn(InvoiceFeatures.key("chamber"))) return
    // An invoiced visit with nothing paid ahead only shows its receipt.
    if (a.invoiceId.isNotBlank() && a.advancePaid <= 0) {
        BizReceiptAction(a.invoiceId)
        return
    }
    // && binds tighter than ||, so this returns for an online visit or for any status other than
    // "confirmed" or "completed".
    if (a.online || a.status != "confirmed" && a.status != "completed") return
    var open by remember { mutableStateOf(false) }
    SmallAction(tr("Collect fee", "ফি নিন"), R.drawable.ic_payments, { open = true }, Modifier.testTag("fee_collect"))
    if (open) {
        // The appointment id goes in as patientId, and its advance becomes the minimum fee in the
        // dialog.
        ChamberFeeDialog(
            a.id,
            a.otherName,
            advance = a.advancePaid,
            onDone = { open = false },
        )
    }
}

/**
 * Serves both appointment fees (patientId set) and walk-ins (patientId null, completeId naming the
 * row). The chosen kind's fee is remembered on the device after a successful save.
 */
@Composable
fun ChamberFeeDialog(
    patientId: String?,
    walkinName: String,
    chamberKey: String? = "",
    date: Long? = null,
    doctorUid: String? = null,
    prefill: String? = "",
    completeId: String? = null,
    advance: Double = 0.0,
    feeKind: String? = "new",
    amount: Double? = null,
    onDone: () -> Unit,
) {
    // The amount parameter is shadowed by the state var declared below, so it is captured here
    // first.
    val initialAmount = amount
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A feeKind outside InvoiceKinds.VISITS, or null, starts as "new".
    var kind by remember { mutableStateOf(feeKind.takeIf { it in InvoiceKinds.VISITS } ?: "new") }
    // Seed: a given amount, else the remembered fee for this kind, else the passed fallback.
    var amount by remember {
        // Example: a passed 500.0 equals its floor, so it becomes "500" in the locale's digits,
        // while 500.5 stays "500.5". With no amount passed, FeeMemory is read under a key such as
        // "fee_new".
        mutableStateOf(
            initialAmount?.takeIf { it > 0 }
                ?.let { InvoiceText.digits(if (it == floor(it)) it.toLong().toString() else it.toString(), isBangla()) }
                ?: FeeMemory.get(context, "fee_$kind").takeIf { it.isNotBlank() }
                ?: prefill.orEmpty(),
        )
    }
    var method by remember { mutableStateOf("cash") }
    var note by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    val typed = InvoiceMath.parse(amount)
    // For an appointment the fee may not be below what was already paid.
    val minimum = if (patientId != null && !(advance < 0)) advance else 0.0
    // Without an appointment, the walk-in's row id is required to save.
    val canSave = typed != null && typed > 0 && typed >= minimum && (patientId != null || completeId != null)
    FormDialog(
        tr("Collect fee", "ফি নিন") + if (walkinName.isNotBlank()) " — $walkinName" else "",
        { if (!submitting) onDone() },
        {
            MoneyField(
                amount.orEmpty(),
                { amount = it },
                tr("Fee (৳)", "ফি (৳)"),
                isError = !amount.isNullOrBlank() && (typed == null || typed <= 0 || typed < minimum),
            )
            PayMethodChips(method, { method = it })
            OutlinedTextField(
                note,
                { note = it },
                Modifier.fillMaxWidth(),
                label = { Text(tr("Note", "নোট")) },
                singleLine = true,
            )
            error?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            }
        },
        {
            Button(
                {
                    submitting = true
                    error = null
                    scope.launch {
                        runCatching {
                            // The minimum is sent along with the fee. The 0.0 fallback cannot be
                            // reached, because canSave needs a parsed amount.
                            InvoiceApi.chamberFee(patientId, completeId, kind, typed ?: 0.0, method, note.trim(), doctorUid, minimum)
                        }.onSuccess {
                            // This visit type's amount is remembered on this device.
                            FeeMemory.put(context, "fee_$kind", amount.orEmpty())
                            // The dialog is closed before the issued invoice is opened.
                            onDone()
                            InvoiceNav.issued(it)
                        }.onFailure { error = it.message }
                        submitting = false
                    }
                },
                enabled = canSave && !submitting,
            ) { Text(tr("Collect fee", "ফি নিন")) }
        },
        {
            TextButton(onDone, enabled = !submitting) { Text(tr("Cancel", "বাতিল")) }
        },
    )
}

@Composable
fun LabBillDialog(order: LabOrder?, onDismiss: () -> Unit) {
    // The dialog restores a saved draft if one exists, autosaves edits, and clears the draft on
    // cancel or successful issue.
    val scope = rememberCoroutineScope()
    val start = remember { LabBillDraft.start(order) }
    // draftCtx keys the draft store, so each order, or the walk-in form, has its own draft.
    val draftCtx = remember { LabBillDraft.ctx(order) }
    // While rememberRead yields null, the dialog draws nothing.
    val loaded = Drafts.rememberRead("lab_bill", draftCtx) ?: return
    // Keyed on loaded, so the draft is decoded once per read result.
    val restored = remember(loaded) { LabBillDraft.bill(loaded.data) }
    // A saved draft wins over the order's own values.
    val seed = restored ?: start
    var lines by remember { mutableStateOf(seed.lines) }
    var name by remember { mutableStateOf(seed.name) }
    var phone by remember { mutableStateOf(seed.phone) }
    var fee by remember { mutableStateOf(seed.fee) }
    var disc by remember { mutableStateOf(seed.disc) }
    var paid by remember { mutableStateOf(seed.paid) }
    var method by remember { mutableStateOf(seed.method) }
    var ref by remember { mutableStateOf(seed.ref) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // This may be null, and canSave treats null the same as an empty list.
    val invLines = LineDrafts.toLines(lines)
    var priceList by remember { mutableStateOf<LabPriceList?>(null) }
    LaunchedEffect(Unit) {
        // The price list is fetched once when the dialog first composes.
        priceList = try {
            LabSetupNet.prices()
        } catch (e: Throwable) {
            // Ordinary cancellation is rethrown so the effect stops cleanly. A timeout counts as a
            // failed fetch and leaves priceList null.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
    }
    val now = LabBillDraft.Bill(lines, name, phone, fee, disc, paid, method, ref)
    // first is the state on opening, which may be the restored draft rather than start.
    val first = remember { now }
    var changed by remember { mutableStateOf(false) }
    // The draft is written once anything moved from the first state; back at the start it is cleared.
    LaunchedEffect(now) {
        // The untouched opening state never writes. After any change, changed stays true, so
        // returning to first still saves.
        if (!changed && now == first) return@LaunchedEffect
        changed = true
        // Matching the order's own values, start, saves null, which drops the draft instead of
        // storing a copy.
        Drafts.saveLater("lab_bill", draftCtx, if (now == start) null else LabBillDraft.json(now))
    }
    // Cancel and outside dismissal go through here and discard the draft. The last FormDialog
    // lambda dismisses without clearing it.
    val close = {
        Drafts.clear("lab_bill", draftCtx)
        onDismiss()
    }
    // A blank, zero or unparseable home collection fee adds no fee line.
    val homeFee = InvoiceMath.parse(fee)?.takeIf { it > 0 }
    val fees = if (homeFee != null) {
        listOf(InvFee(tr("Home collection", "বাসা থেকে নমুনা"), homeFee))
    } else {
        emptyList()
    }
    val discount = InvoiceMath.parse(disc)?.takeIf { it > 0 } ?: 0.0
    // With no usable lines the total is 0.0.
    val total = if (invLines != null) InvoiceMath.total(invLines, discount, fees) else 0.0
    // null means pay in full, and -1.0 marks an out-of-range entry.
    val paidNow = paidAmount(paid, total)
    // Example: lines of 300 and 200 plus a 100 home fee allow a discount of up to 600, and 700
    // blocks saving. An unparseable fee or discount parses to -1.0 and also blocks saving. A
    // walk-in also needs a name.
    val canSave = !invLines.isNullOrEmpty() &&
        (order != null || name.isNotBlank()) &&
        (paidNow == null || paidNow >= 0) &&
        (fee.isBlank() || (InvoiceMath.parse(fee) ?: -1.0) >= 0) &&
        (disc.isBlank() || (InvoiceMath.parse(disc) ?: -1.0).let { d ->
            d >= 0 && d <= invLines.sumOf { it.amount } + fees.sumOf { it.amount }
        })
    val title = if (order != null) {
        tr("Bill — ", "বিল — ") + order.patientName.ifBlank { tr("patient", "রোগী") }
    } else {
        tr("New bill (walk-in)", "নতুন বিল (সরাসরি আসা রোগী)")
    }
    FormDialog(
        title,
        { if (!busy) close() },
        {
            if (order == null) {
                OutlinedTextField(
                    name,
                    { name = it },
                    Modifier.fillMaxWidth(),
                    label = { Text(tr("Patient name", "রোগীর নাম")) },
                    singleLine = true,
                )
                OutlinedTextField(
                    phone,
                    { phone = it },
                    Modifier.fillMaxWidth(),
                    label = { Text(tr("Phone", "ফোন")) },
                    singleLine = true,
                )
            }
            LinesEditor(lines, { lines = it })
            MoneyField(fee, { fee = it }, tr("Home collection", "বাসা থেকে নমুনা"))
            MoneyField(disc, { disc = it }, tr("Discount (৳)", "ছাড় (৳)"))
            Text(
                tr("Total: ", "মোট: ") + InvoiceText.money(total, isBangla()),
                style = MaterialTheme.typography.titleSmall,
            )
            PaidNowFields(total, paid, { paid = it }, method, { method = it }, ref, { ref = it })
            error?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            }
        },
        {
            Button(
                {
                    busy = true
                    error = null
                    scope.launch {
                        runCatching {
                            // invLines.orEmpty only satisfies the type, because canSave already
                            // required a non-empty list.
                            InvoiceApi.labBill(order?.id, invLines.orEmpty(), name.trim(), phone.trim(), fees, discount, paidNow, method, ref)
                        }.onSuccess {
                            // A successful issue removes the draft before closing.
                            Drafts.clear("lab_bill", draftCtx)
                            onDismiss()
                            InvoiceNav.issued(it)
                        }.onFailure { error = it.message }
                        busy = false
                    }
                },
                enabled = canSave && !busy,
            ) { Text(tr("Issue bill", "বিল দিন")) }
        },
        {
            TextButton(close, enabled = !busy) { Text(tr("Cancel", "বাতিল")) }
        },
        restored != null,
        { if (!busy) onDismiss() },
    )
}

@Composable
fun LabBillsTab(labId: String, section: String? = "bill") {
    // rememberSaveable keeps the dialog open across configuration changes.
    var open by rememberSaveable { mutableStateOf(false) }
    Column(
        Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Only the exact section "invoices" shows the invoice panel. Any other value, including
        // null, shows the new-bill button.
        if (section == "invoices") {
            BizInvoicesPanel("lab", labId)
        } else {
            Button({ open = true }, Modifier.fillMaxWidth().testTag("lab_bill_new")) {
                Text(tr("New bill", "নতুন বিল"))
            }
            Text(
                tr(
                    "For tests sent in the app, use \"Bill\" on the request.",
                    "অ্যাপে পাঠানো পরীক্ষার বিল অনুরোধের \"বিল\" থেকে দিন।",
                ),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    if (open) {
        // A null order opens the walk-in form, which asks for a name and phone.
        LabBillDialog(null) { open = false }
    }
}

@Composable
fun LinesEditor(drafts: List<LineDraft>, onChange: (List<LineDraft>) -> Unit, bangla: Boolean = isBangla()) {
    val colors = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        drafts.forEachIndexed { i, draft ->
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        draft.name,
                        { v -> onChange(drafts.toMutableList().also { it[i] = draft.copy(name = v.take(80)) }) },
                        Modifier.weight(1f),
                        label = { Text(tr("Test", "পরীক্ষা")) },
                        singleLine = true,
                    )
                    // The remove button appears only while there is more than one line, so at
                    // least one line always stays.
                    if (drafts.size > 1) {
                        IconButton({ onChange(drafts.toMutableList().also { it.removeAt(i) }) }) {
                            Icon(Icons.Filled.Close, contentDescription = null)
                        }
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    OutlinedTextField(
                        draft.qty,
                        { v ->
                            onChange(drafts.toMutableList().also { it[i] = draft.copy(qty = InvoiceText.places(v.take(6))) })
                        },
                        Modifier.width(88.dp),
                        label = { Text(tr("Qty", "সংখ্যা")) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                    )
                    // A price is flagged only on a named line, and only when it is unparseable or
                    // negative.
                    val badPrice = draft.name.isNotBlank() && (InvoiceMath.parse(draft.price) ?: -1.0) < 0
                    OutlinedTextField(
                        draft.price,
                        { v ->
                            onChange(drafts.toMutableList().also { it[i] = draft.copy(price = InvoiceText.places(v.take(9))) })
                        },
                        Modifier.weight(1f),
                        label = { Text(tr("Price (৳)", "দাম (৳)")) },
                        isError = badPrice,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                    )
                    // A blank quantity counts as one.
                    val qty = InvoiceMath.parse(draft.qty.ifBlank { "1" })
                    val price = InvoiceMath.parse(draft.price)
                    // Example: qty "2" and price "150" pass 2.0, 150.0 and a zero third argument
                    // to lineAmount. A blank qty is treated as 1.
                    if (qty != null && price != null && qty > 0 && price >= 0) {
                        Text(
                            InvoiceText.money(InvoiceMath.lineAmount(qty, price, 0.0), bangla),
                            color = colors.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
            if (i < drafts.lastIndex) HorizontalDivider()
        }
        // New lines start from LineDraft's defaults.
        SmallAction(tr("Add line", "লাইন যোগ করুন"), R.drawable.ic_add, { onChange(drafts + LineDraft()) })
    }
}

/**
 * Shared "paid now" input. Blank means full payment, and the amount allows up to 0.004 of rounding
 * slack on both sides of total.
 */
@Composable
fun PaidNowFields(
    total: Double,
    paid: String,
    onPaid: (String) -> Unit,
    method: String,
    onMethod: (String) -> Unit,
    ref: String? = null,
    onRef: (String) -> Unit = {},
) {
    val value = InvoiceMath.parse(paid)
    // Example: with a total of 500, "501" is invalid, while "500.003" is accepted.
    val invalid = paid.isNotBlank() && (value == null || value < 0 || value > total + 0.004)
    // Example: with a total of 500 and "300" paid, the field shows "Due: " with 200. Paying 500
    // shows no due line.
    val due = if (value != null && value >= 0 && value < total - 0.004) {
        tr("Due: ", "বাকি থাকবে: ") + InvoiceText.money(total - value, isBangla())
    } else {
        null
    }
    MoneyField(
        paid,
        onPaid,
        tr("Paid now (৳) — empty = full", "এখন দিলেন (৳) — খালি = পুরোটা"),
        isError = invalid,
        helper = due,
    )
    Text(tr("How was it paid?", "কীভাবে পেলেন?"), style = MaterialTheme.typography.labelLarge)
    PayMethodChips(method, onMethod)
    // The reference field is shown only when the caller passes a ref and the method is not cash.
    // Entries are cut to 40 characters.
    if (ref != null && method != "cash") {
        OutlinedTextField(
            ref,
            { onRef(it.take(40)) },
            Modifier.fillMaxWidth(),
            label = { Text(tr("Transaction ref", "রেফারেন্স")) },
            singleLine = true,
        )
    }
}

// "other" charges are left out when comparing against the agreed fare.
fun ambOverAgreed(fare: Double?, extras: List<InvFee>, agreed: Int?): Boolean =
    InvoiceMath.overChart(
        fare?.let { it + extras.filter { e -> e.label != "other" }.sumOf { e -> e.amount } },
        agreed,
    )

/**
 * The ambulance dialog passes almostDone as ownerConfirms. true says the car's owner must confirm
 * the money, and false says the user confirms it in the app.
 */
fun ambPayLaterNote(ownerConfirms: Boolean): String {
    if (ownerConfirms) {
        return tr(
            "The receipt stays due until the car's owner confirms the money.",
            "\u0997\u09be\u09a1\u09bc\u09bf\u09b0 \u09ae\u09be\u09b2\u09bf\u0995 \u099f\u09be\u0995\u09be \u09ae\u09bf\u09b2\u09bf\u09af\u09bc\u09c7 \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u09a8\u09be \u0995\u09b0\u09be \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4 \u09b0\u09b8\u09bf\u09a6\u09c7 \u09ac\u09be\u0995\u09bf \u09a5\u09be\u0995\u09ac\u09c7\u0964",
        )
    }
    return tr(
        "The receipt stays due until you confirm the money in your app.",
        "\u09a8\u09bf\u099c\u09c7\u09b0 \u0985\u09cd\u09af\u09be\u09aa\u09c7 \u099f\u09be\u0995\u09be \u09ae\u09bf\u09b2\u09bf\u09af\u09bc\u09c7 \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u09a8\u09be \u0995\u09b0\u09be \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4 \u09b0\u09b8\u09bf\u09a6\u09c7 \u09ac\u09be\u0995\u09bf \u09a5\u09be\u0995\u09ac\u09c7\u0964",
    )
}

// Blank means "pay in full" (null); an amount out of range is reported as -1.
private fun paidAmount(paid: String, total: Double): Double? {
    // Example with a total of 500: "" gives null, "abc" gives -1.0, "600" gives -1.0 and "200"
    // gives 200.0. The slack matches PaidNowFields, so the error mark and canSave agree.
    if (paid.isBlank()) return null
    val value = InvoiceMath.parse(paid) ?: return -1.0
    return if (value < 0 || value > total + 0.004) -1.0 else value
}

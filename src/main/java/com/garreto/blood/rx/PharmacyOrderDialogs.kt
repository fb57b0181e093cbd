/*
 * Compose dialogs and panels that a pharmacy uses to handle prescription orders: cancelling,
 * dispensing, accepting online orders with a price and arrival time, moving an order through its
 * statuses, and editing online-selling settings. Each dialog keeps its own form state in
 * remembered state holders and passes those holders into body composables. The bodies read and
 * write the same holders, so edits made there show up in the totals and checks computed here.
 * OrderStepsPart sends status changes through RxNet.orderUpdate and opens CancelOrderDialog, whose
 * send button calls back into that update with "cancelled". OrderAcceptPart builds on EtaChooser
 * and CancelOrderButton, and plainAmount formats prices for both the dispense and accept flows.
 */
package com.garreto.blood.rx

import org.json.JSONObject
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.TimePickerPopup
import com.garreto.blood.core.Money
import com.garreto.blood.core.Rules
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.num
import com.garreto.blood.core.security.SecureWindow
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.DetailDialog
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.BizReceiptAction
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.invoice.InvoiceFeatures
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.invoice.invOn
import com.garreto.blood.pay.PayAskAction
import com.garreto.blood.settings.ChipRows
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * The two variants treat busy differently: both are disabled while busy, but only the binding one
 * passes busy to ButtonContent, while the outlined one always passes false.
 */
@Composable
internal fun CancelOrderButton(busy: Boolean, binding: Boolean, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val label = tr("Cancel order", "অর্ডার বাতিল")
    // Both variants share one size and the "order_cancel" test tag, so a test finds the button
    // whichever style is drawn.
    val mod = Modifier
        .fillMaxWidth()
        .height(48.dp)
        .testTag("order_cancel")
    // The binding variant is a filled error button; otherwise an outlined one.
    if (binding) {
        Button(
            onClick = onClick,
            modifier = mod,
            enabled = !busy,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = scheme.error, contentColor = scheme.onError
            )
        ) {
            ButtonContent(busy, label, R.drawable.ic_close)
        }
    } else {
        OutlinedButton(
            onClick = onClick,
            modifier = mod,
            enabled = !busy,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = scheme.error
            )
        ) {
            ButtonContent(false, label, R.drawable.ic_close)
        }
    }
}

/**
 * The reason the user edits is handed to onCancel exactly as it stands. It can be the prefilled
 * default or an empty string if the field was cleared. While busy, closing from outside is ignored
 * and both buttons are disabled, so a cancel already in flight can't be abandoned from this
 * dialog.
 */
@Composable
fun CancelOrderDialog(
    patientName: String,
    voidsInvoice: Boolean,
    busy: Boolean,
    onDismiss: () -> Unit,
    onCancel: (String) -> Unit
) {
    // The default reason is prefilled, so sending without typing sends that text. The remember has
    // no key, so the value lasts while the dialog stays composed.
    var reason by remember { mutableStateOf(tr("Medicines not available", "ওষুধ নেই")) }
    val title = tr("Can't provide the medicines?", "ওষুধ দিতে পারবেন না?")
    FormDialog(
        title,
        { if (!busy) onDismiss() },
        {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(patientName, fontWeight = FontWeight.Bold)
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it.take(200) },
                    label = { Text(tr("Reason (optional)", "কারণ (ঐচ্ছিক)")) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = false,
                    minLines = 2
                )
                // The warning appears only when the caller says this cancel voids an invoice.
                if (voidsInvoice) SmallNote(OrderText.cancelVoids())
            }
        },
        {
            Button(
                onClick = { onCancel(reason) },
                enabled = !busy,
                modifier = Modifier.testTag("order_cancel_send"),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error,
                    contentColor = MaterialTheme.colorScheme.onError
                )
            ) {
                ButtonContent(busy, tr("Cancel order", "অর্ডার বাতিল"), R.drawable.ic_close)
            }
        },
        {
            TextButton(onClick = onDismiss, enabled = !busy) { Text("Close") }
        }
    )
}

/**
 * Holds all of the dispensing dialog's state and derives the missing lines, the lines that can be
 * accepted and their total. It then hands every holder to DispenseDialogBody, which draws and
 * edits them. The accept fields are seeded once from start; later changes to start are not picked
 * up, because rx is kept in its own holder.
 */
@Composable
fun DispenseDialog(
    start: PharmRx,
    onDismiss: () -> Unit,
    order: PharmOrder? = null,
    onAccepted: () -> Unit = {},
    onStale: () -> Unit = {}
) {
    val scope = rememberCoroutineScope()
    val rx = remember { mutableStateOf(start) }
    val qty = remember { mutableStateMapOf<Int, String>() }
    val none = remember { mutableStateListOf<Int>() }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    val saleAt = remember { mutableStateOf<Long?>(null) }
    val availBusy = remember { mutableStateOf<Int?>(null) }
    val askExpired = remember { mutableStateOf(false) }
    val cancelling = remember { mutableStateOf(false) }
    val full = remember { mutableStateListOf<Int>() }
    val given = remember { mutableStateMapOf<Int, RxGiven>() }
    val picking = remember { mutableStateOf<MedStat?>(null) }

    // Accepting applies only to an online order still in "sent" whose prescription is not
    // cancelled.
    val accepting = order != null && order.mode == "online" && order.status == "sent" &&
        rx.value.status != "cancelled"
    // Finished lines are left out, so missing and acceptLines only ever cover open lines.
    val openMeds = rx.value.meds.filter { !it.done }
    // A line is missing when the pharmacy marked it unavailable, or it was ticked as "none" here.
    val missing = openMeds.filter { m ->
        val avail = m.avail
        if (avail != null) avail.avail == "none" else m.i in none
    }
    // Seeded once from each line's remaining quantity, keyed by the line index i. Lines with no
    // remaining quantity start with an empty field.
    val aQty = remember {
        mutableStateMapOf<Int, String>().apply {
            start.meds.forEach { m -> m.left?.let { put(m.i, it.toString()) } }
        }
    }
    // Seeded from the pharmacy's quoted price in plain form, for example 12.0 becomes "12" and
    // 12.5 stays "12.5".
    val aPrice = remember {
        mutableStateMapOf<Int, String>().apply {
            start.meds.forEach { m -> m.avail?.price?.let { put(m.i, plainAmount(it)) } }
        }
    }
    // (medicine to quantity) to unit price; quantity falls back to 1, a negative price counts as none.
    val acceptLines = openMeds.filter { it !in missing }.map { m ->
        val q = aQty[m.i]?.toDoubleOrNull()?.takeIf { it > 0.0 } ?: 1.0
        val p = aPrice[m.i]?.toDoubleOrNull()?.takeIf { it >= 0.0 }
        (m to q) to p
    }
    // An empty accept list counts as not priced, so when every open line is missing there is no
    // total and acceptTotal is null.
    val allPriced = acceptLines.isNotEmpty() && acceptLines.all { it.second != null }
    val acceptTotal = if (allPriced) {
        // The `!!` cannot fail here because allPriced already checked every price. Each line
        // passes its quantity and unit price to Money.bill, and only the bill's total is kept.
        Money.bill(acceptLines.map { Money.LineIn(it.first.second, it.second!!) }, null, null).total
    } else null

    DetailDialog(onDismiss, false, true) {
        SecureWindow()
        // DispenseDialogBody returns a composable that takes padding, and it is called at once
        // with the Scaffold's padding so the body sits below the top bar.
        Scaffold(topBar = { DispenseDialogTopBar(accepting, onDismiss) }) { padding ->
            DispenseDialogBody(none, accepting, order, scope, missing, onAccepted, openMeds, acceptTotal, allPriced,
                acceptLines, qty, onStale, rx, errorMsg, infoMsg, full, given, aQty, aPrice, picking, availBusy,
                saleAt, cancelling, busy, askExpired)(padding)
        }
    }
    // A local copy is used so the picked medicine stays the same inside the callback.
    val m = picking.value
    // Choosing a value records it under the line's index, replacing any earlier choice, and then
    // closes the picker. Dismissing closes it without recording anything.
    if (m != null) {
        GivenPickDialog(m.name, { picking.value = null }) { g ->
            given[m.i] = g
            picking.value = null
        }
    }
}

/**
 * Chooses an arrival day (0 today, 1 tomorrow) and an optional hour-minute pair. Only the picker's
 * open flag is held here, while the parent owns day and time through the callbacks. A chosen time
 * is checked with EtaText.error against the current clock, and the result is shown as either an
 * error or the formatted arrival text.
 */
@Composable
internal fun EtaChooser(
    day: Int,
    time: Pair<Int, Int>?,
    onDay: (Int) -> Unit,
    onTime: (Pair<Int, Int>?) -> Unit
) {
    var picking by remember { mutableStateOf(false) }
    // Checked again on every recomposition with the current time, so a time that was valid can
    // become an error as the clock moves on. With no time there is no error.
    val etaErr = time?.let { EtaText.error(day, it.first, it.second, System.currentTimeMillis()) }
    Text(
        tr("When will it arrive (optional)", "কখন পৌঁছাবে (ঐচ্ছিক)"),
        style = MaterialTheme.typography.labelLarge
    )
    // Single choice: the selected set holds only the current day. The chip key is turned back into
    // an Int for onDay.
    ChipRows(
        listOf("0", "1"),
        setOf(day.toString()),
        2,
        { if (it == "0") tr("Today", "আজ") else tr("Tomorrow", "কাল") },
        { onDay(it.toInt()) }
    )
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        OutlinedButton(
            onClick = { picking = true },
            modifier = Modifier.weight(1f).heightIn(min = 48.dp).testTag("accept_eta_time")
        ) {
            val label = time?.let { Rules.formatTime(it.first, it.second) }
                ?: tr("Pick a time", "সময় বেছে নিন")
            ButtonContent(false, label, R.drawable.ic_schedule)
        }
        // Clear appears only once a time is set. Setting the time to null also removes any error.
        if (time != null) TextButton(
            onClick = { onTime(null) },
            modifier = Modifier.heightIn(min = 48.dp)
        ) { Text(tr("Clear", "মুছে ফেলুন")) }
    }
    if (time != null) {
        if (etaErr != null) ErrorText(etaErr)
        else Text(
            EtaText.text(day, time.first, time.second),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
    if (picking) {
        // Without a time yet, the picker opens two hours ahead, rounded down to 5 minutes.
        val openAt = time ?: run {
            val (h, m) = Rules.dhakaHourMinute(System.currentTimeMillis() + 7_200_000L)
            h to m / 5 * 5
        }
        // The picked hour and minute go straight to onTime. The dismiss callback only closes the
        // popup.
        TimePickerPopup(
            openAt.first,
            openAt.second,
            { h, m -> onTime(h to m) },
            { picking = false },
            tr("When will it arrive?", "কখন পৌঁছাবে?")
        )
    }
}

/**
 * The incoming list is copied into a state list keyed on start, so a new list instance resets any
 * local edits. The same body is used when drawn in place and inside the full-screen dialog.
 */
@Composable
fun MissedDialog(start: List<Missed>, embedded: Boolean = false, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val missed = remember(start) { mutableStateListOf(*start.toTypedArray()) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Embedded: drawn in place with no padding; otherwise in a full-screen dialog.
    val body: @Composable (PaddingValues) -> Unit = { pad -> MissedDialogBody(pad, missed, scope, errorMsg) }
    if (embedded) body(PaddingValues(0.dp))
    else FullScreenDialog(onDismiss) { MissedDialogFrame(onDismiss, body) }
}

/**
 * The form fields are seeded once from the home's online settings. OnlineSettingsDialogContent and
 * SaveButton share the same state holders, so the save uses whatever the content last wrote, and
 * SaveButton drives busy and the two error holders.
 */
@Composable
fun OnlineSettingsDialog(h: PharmacyHome, onDismiss: () -> Unit, onSaved: () -> Unit) {
    val scope = rememberCoroutineScope()
    val enabled = remember { mutableStateOf(h.online.enabled) }
    // The radius is edited as text, so it is held as its string form.
    val radius = remember { mutableStateOf(h.online.radiusKm.toString()) }
    val fee = remember { mutableStateOf(h.online.fee) }
    val note = remember { mutableStateOf(h.online.note) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val fieldError = remember { mutableStateOf<String?>(null) }
    FormDialog(
        tr("Selling online", "অনলাইনে বিক্রি"),
        { if (!busy.value) onDismiss() },
        { OnlineSettingsDialogContent(h, enabled, radius, fee, fieldError, note, error)() },
        {
            SaveButton(scope, onSaved, busy, error, fieldError, enabled, radius, fee, note)
        },
        {
            TextButton(onClick = onDismiss, enabled = !busy.value) { Text(tr("Close", "বন্ধ করুন")) }
        }
    )
}

/**
 * When noneAvailable is set, this shows only a warning and a filled cancel button. Otherwise it
 * shows a price, an arrival chooser and accept and cancel buttons. onAccept receives the trimmed
 * price text and the arrival text, or an empty string when no time was picked.
 */
@Composable
fun OrderAcceptPart(
    missingNames: List<String>,
    noneAvailable: Boolean,
    busy: Boolean,
    total: Double? = null,
    onCancel: () -> Unit,
    onAccept: (price: String, eta: String) -> Unit
) {
    var price by remember { mutableStateOf("") }
    // The price field is filled from the computed total whenever that changes.
    LaunchedEffect(total) {
        if (total != null) price = "৳" + num(plainAmount(total))
    }
    // The arrival day starts at 0, today, with no time chosen.
    var ship by remember { mutableIntStateOf(0) }
    var shipAt by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    val etaErr = shipAt?.let { EtaText.error(ship, it.first, it.second, System.currentTimeMillis()) }
    Column(
        modifier = Modifier.fillMaxWidth().testTag("order_accept"),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        val names = missingNames.joinToString(", ")
        // The branches are checked in order, so the no-stock message wins even when missingNames
        // is also non-empty.
        val guidance = when {
            noneAvailable -> tr(
                "None of the medicines are available ($names) — the order can't be taken.",
                "কোনো ওষুধই নেই ($names) — অর্ডার নেওয়া যাবে না।"
            )
            missingNames.isNotEmpty() -> tr(
                "Not available: $names — you can take the order for the rest.",
                "নেই: $names — বাকিগুলোর অর্ডার নিতে পারেন।"
            )
            else -> tr(
                "All the medicines are available.",
                "সব ওষুধ আছে।"
            )
        }
        if (noneAvailable) {
            StepWhy(guidance, true)
            CancelOrderButton(busy, true, onCancel)
        } else {
            // Without a computed total the price is a free text field limited to 40 characters,
            // and it may be sent empty. With a total it is shown read-only.
            if (total == null) SmallNote(tr(
                "Write the price of each medicine to keep the lines for the receipt.",
                "রসিদের জন্য প্রতিটা ওষুধের দাম লিখুন।"
            ))
            if (total != null) {
                Text(
                    tr("Total price", "মোট দাম") + ": " + price,
                    modifier = Modifier.testTag("order_total"),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            } else OutlinedTextField(
                value = price,
                onValueChange = { price = it.take(40) },
                label = { Text(tr("Total price", "মোট দাম")) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            EtaChooser(ship, shipAt, { ship = it }, { shipAt = it })
            SmallNote(tr(
                "The patient pays you on delivery.",
                "রোগী ওষুধ পেয়ে আপনাকে দাম দেবেন।"
            ))
            StepWhy(guidance, missingNames.isNotEmpty())
            // With no time chosen etaErr is null, so the button is enabled and the arrival text
            // sent is "". A chosen time that fails the check disables the button until it is
            // changed or cleared.
            Button(
                onClick = {
                    val eta = shipAt?.let { EtaText.text(ship, it.first, it.second) }
                    onAccept(price.trim(), eta ?: "")
                },
                enabled = !busy && etaErr == null,
                modifier = Modifier.fillMaxWidth().height(48.dp).testTag("order_accept_btn"),
                shape = RoundedCornerShape(12.dp)
            ) {
                val labelText = if (missingNames.isEmpty()) tr("All available — accept", "সব আছে — অর্ডার নিন")
                    else tr("Accept what I have", "যেগুলো আছে, সেগুলোর অর্ডার নিন")
                ButtonContent(busy, labelText, R.drawable.ic_check_circle)
            }
            CancelOrderButton(busy, false, onCancel)
        }
    }
}

/**
 * move sends a status change and then reacts to the result. On success it may read an invoice from
 * the response, warn about money held on a cancelled order, and call onDone. On failure it either
 * asks for a reload or shows the error. The step table maps mode and status to an explanation and
 * an optional next action, which wires the buttons to move.
 */
@Composable
internal fun OrderStepsPart(o: PharmOrder, onDone: () -> Unit, onStale: () -> Unit = {}) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // inv controls all of the invoice handling below: reading the invoice, the receipt action and
    // the void warning.
    val inv = invOn(InvoiceFeatures.key("pharmacy"))
    val online = o.mode == "online"
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var handingOver by remember { mutableStateOf(false) }
    var cancelling by remember { mutableStateOf(false) }
    // busy is set before the request and cleared after both the success and failure branches.
    // Clearing errorMsg first means a retry does not keep showing the old failure.
    fun move(status: String, reason: String = "") {
        scope.launch {
            busy = true
            errorMsg = null
            val result = try {
                Result.success(RxNet.orderUpdate(o.id, status, reason))
            } catch (e: Throwable) {
                // A timeout is reported like any other failure; other cancellations propagate.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess { res ->
                val invoice = if (inv) (res as? JSONObject)?.let { InvoiceApi.invoiceIn(it) } else null
                if (status == "cancelled") {
                    // The held amount is paid minus refunded on a void invoice, floored at zero.
                    // For example, paid 500 and refunded 200 gives 300, which shows the toast.
                    // Amounts of 0.004 or less, such as 0.003, are treated as nothing.
                    val held = invoice?.takeIf { it.status == "void" }
                        ?.let { (it.paid - it.refunded).coerceAtLeast(0.0) } ?: 0.0
                    if (held > 0.004) {
                        Toast.makeText(context, OrderText.cancelHeld(held), Toast.LENGTH_LONG).show()
                    }
                    // The change counter is bumped so that anything reading InvoiceNav.changed can
                    // reload.
                    if (invoice != null) InvoiceNav.changed.intValue += 1
                    cancelling = false
                } else if (invoice != null) {
                    InvoiceNav.issued(invoice)
                }
                onDone()
            }
            result.exceptionOrNull()?.let { e ->
                cancelling = false
                // A bare 409 means the order changed elsewhere: reload it instead of showing an error.
                if (e is ServerError && e.status == 409 && e.code == null) onStale()
                else errorMsg = e.userText()
            }
            busy = false
        }
    }

    val packed = tr("Packed", "প্যাক করেছি")
    // Explanation, next-step label and its action for the current status.
    val step: Triple<String, String?, (() -> Unit)?> = when {
        !online && o.status == "sent" -> Triple(
            tr(
                "The patient is in the shop — pack the medicines, or write what you gave above.",
                "রোগী দোকানে এসেছেন — ওষুধ প্যাক করুন, বা ওপরে যা দিলেন লিখুন।"
            ),
            packed,
            { move("ready") }
        )
        !online && o.status == "ready" -> Triple(
            tr(
                "Packed — when the patient takes it, write what you gave above.",
                "প্যাক করা — রোগী নিয়ে গেলে ওপরে যা দিলেন লিখুন।"
            ),
            null,
            null
        )
        online && o.status == "accepted" -> Triple(
            tr(
                "Order accepted — pack the medicines.",
                "অর্ডার নেওয়া হয়েছে — ওষুধ প্যাক করুন।"
            ),
            packed,
            { move("ready") }
        )
        online && o.status == "ready" -> Triple(
            tr("Packed — hand it to the rider.", "প্যাক করা — রাইডারকে দিন।"),
            tr("Handed to rider", "রাইডারকে দিয়েছি"),
            { move("out") }
        )
        online && o.status == "out" && inv -> Triple(
            tr(
                "With the rider — press when the patient gets the medicines.",
                "রাইডারের কাছে — রোগী ওষুধ পেলে চাপুন।"
            ),
            tr("Delivered", "পৌঁছে দিয়েছি"),
            { handingOver = true }
        )
        online && o.status == "out" -> Triple(
            tr(
                "With the rider — when it arrives, write what you gave above.",
                "রাইডারের কাছে — পৌঁছালে ওপরে যা দিলেন লিখুন।"
            ),
            null,
            null
        )
        o.status == "cancelled" -> Triple(
            tr("You couldn't provide this order.", "এই অর্ডার দিতে পারেননি।"),
            null,
            null
        )
        else -> Triple(
            tr("This order is finished.", "এই অর্ডার শেষ।"),
            null,
            null
        )
    }
    val (why, label, action) = step
    // Only these statuses can still move forward or be cancelled. Every other status is treated as
    // finished.
    val pending = o.status in setOf("sent", "ready", "accepted", "out")
    Column(
        modifier = Modifier.fillMaxWidth().testTag("order_steps"),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        ErrorText(errorMsg)
        if (online && o.status in setOf("accepted", "ready", "out")) {
            PayAskAction("rx_order", o.id, "delivery")
        }
        StepWhy(why)
        // The next-step button appears only for steps that have both a label and an action.
        if (label != null && action != null) Button(
            onClick = action,
            modifier = Modifier.fillMaxWidth().height(48.dp).testTag("order_next"),
            enabled = !busy,
            shape = RoundedCornerShape(12.dp)
        ) {
            ButtonContent(
                busy,
                label,
                if (o.status == "ready" && online) R.drawable.ic_local_shipping else R.drawable.ic_check_circle
            )
        }
        // A receipt is offered only for a finished order that has an invoice id. While the order
        // is still open, a void warning is shown in its place.
        if (!pending && inv && o.invoiceId.isNotBlank()) BizReceiptAction(o.invoiceId)
        if (pending && inv && o.invoiceId.isNotBlank()) SmallNote(OrderText.cancelVoids())
        if (pending) CancelOrderButton(busy, false) { cancelling = true }
    }
    // The dialog's send calls move with "cancelled", and move clears cancelling on both success
    // and failure, which closes the dialog.
    if (cancelling) CancelOrderDialog(
        patientName = o.patientName,
        voidsInvoice = inv && o.invoiceId.isNotBlank(),
        busy = busy,
        onDismiss = { cancelling = false },
        onCancel = { reason -> move("cancelled", reason) }
    )
    // Confirming delivery closes this dialog and then calls onDone. Dismissing only closes it.
    if (handingOver) RxDeliveredDialog(o, { handingOver = false }) {
        handingOver = false
        onDone()
    }
}

/**
 * Warnings use the error color, and all other step text uses the primary color.
 */
@Composable
private fun StepWhy(text: String, warn: Boolean = false) {
    val scheme = MaterialTheme.colorScheme
    Text(
        text,
        modifier = Modifier.testTag("order_why"),
        color = if (warn) scheme.error else scheme.primary,
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * Whole numbers lose the ".0", so 12.0 gives "12", while 12.5 keeps its Double form "12.5".
 */
fun plainAmount(d: Double): String = if (d == kotlin.math.floor(d)) d.toLong().toString() else d.toString()

package com.garreto.blood.rx

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.InvFee
import com.garreto.blood.invoice.InvLine
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.invoice.InvoiceMath
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.shop.sale.CounterSale
import com.garreto.blood.shop.sale.PosLine
import com.garreto.blood.shop.sale.ShopItemLite

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Label/value row for the delivery pick sheet. */
@Composable
private fun DeliverSum(label: String, value: String, bold: Boolean = false, tag: String? = null) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f),
            fontWeight = if (bold) FontWeight.Bold else null,
            style = if (bold) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium)
        // The test tag is attached only when one is given.
        Text(value, if (tag != null) Modifier.testTag(tag) else Modifier,
            fontWeight = FontWeight.Bold,
            style = if (bold) MaterialTheme.typography.titleLarge else MaterialTheme.typography.bodyMedium)
    }
}

/** Mark-delivered panel. Takes payment for the balance and, for orders without a
 *  receipt, the stock items this bill includes. */
@Composable
fun RxDeliveredDialog(
    o: PharmOrder,
    onDismiss: () -> Unit,
    initialItems: List<ShopItemLite>? = null,
    fetchedInvoice: Invoice? = null,
    onDone: (Invoice) -> Unit
) {
    val scope = rememberCoroutineScope()
    val scheme = MaterialTheme.colorScheme
    val invoiceMode: Boolean = o.invoiceId.isNotBlank()

    // ── receipt state ──
    var bill by remember { mutableStateOf(fetchedInvoice) }
    var loadError by remember { mutableStateOf<String?>(null) }

    // ── line-entry state (prescription mode) ──
    var stockList by remember { mutableStateOf(initialItems) }
    var lines by remember { mutableStateOf(emptyList<PosLine>()) }

    // ── common state ──
    var delivery by remember { mutableStateOf(RxDeliver.feeOf(o.deliveryFee)?.let { InvoiceText.qty(it.toDouble(), isBangla()) } ?: "") }
    var paidRaw by remember { mutableStateOf("") }
    var method by remember { mutableStateOf("cash") }
    var walkIn by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // Re-run key for the receipt-load effect: "Try again" bumps it so a failed GET can be retried.
    var retryKey by remember { mutableStateOf(0) }

    // Load an existing receipt; load the stock catalog for the line-entry picker.
    LaunchedEffect(retryKey) {
        if (invoiceMode) {
            // A receipt passed in as fetchedInvoice, or loaded on an earlier run, is never fetched
            // again, so bumping retryKey only refetches after a failure.
            if (bill != null) return@LaunchedEffect
            loadError = null
            try { bill = InvoiceApi.get(o.invoiceId) }
            catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e
                loadError = e.userText(tr("Could not load the receipt", "রসিদ আনা যায়নি")) }
        } else {
            // Caller-supplied items skip the catalog fetch entirely.
            if (initialItems != null) return@LaunchedEffect
            // A failed catalog load becomes an empty list rather than null, so the picker gate
            // stops loading; that gate has no error or retry path.
            stockList = try { CounterSale.items() } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e; emptyList() }
        }
    }

    // ── picked medicine lines → invoice lines ──
    val medLines: List<InvLine>? = RxDeliver.toLines(lines)

    // ── delivery fee: waived once the subtotal reaches the free-delivery threshold ──
    val overridden = o.freeDeliveryOver != null &&
        medLines != null && InvoiceMath.subtotal(medLines) >= o.freeDeliveryOver!!.toInt()
    val parsedDel = InvoiceMath.parse(delivery)
    // A zero fee adds no charge line, and a waived fee is dropped even when one was typed.
    val deliveryCharge = if (parsedDel != null && parsedDel > 0 && !overridden) parsedDel else null
    // Unparseable text counts as -1, so any non-blank fee that is not a number of zero or more
    // blocks saving, unless the free-delivery threshold already waives it.
    val deliveryInvalid = !overridden && delivery.isNotBlank() && (InvoiceMath.parse(delivery) ?: -1.0) < 0.0
    val charges = deliveryCharge?.let { listOf(InvFee(tr("Delivery charge", "ডেলিভারি চার্জ"), it)) } ?: emptyList()

    // ── amounts ──
    val total: Double = bill?.due ?: (medLines?.let { InvoiceMath.total(it, 0.0, charges) } ?: 0.0)
    val paid: Double? = RxDeliver.paidOf(paidRaw, total)

    // Receipt mode only needs the receipt loaded. Payment rules are checked by validate() on tap.
    val canSave = if (invoiceMode) bill != null else (medLines != null && medLines.isNotEmpty() && !deliveryInvalid)

    // Dismissal is ignored while a save is running, so the sheet cannot close mid-request.
    fun close() { if (!busy) onDismiss() }

    FullScreenDialog(onDismiss = { close() }) {
        fun validate(): String? {
            // Both sides go through InvoiceMath.inv before comparing, so paid and total are
            // checked on the same basis.
            if (paid != null && InvoiceMath.inv(paid) > InvoiceMath.inv(total)) return tr("Paid can't exceed the total", "পরিশোধ মোট-এর বেশি হতে পারে না")
            // A blank paid amount counts as 0, so leaving it empty with wallet or card still needs
            // the NID/passport.
            if ((paid ?: 0.0) < total && (method == "wallet" || method == "card") && walkIn.isBlank())
                return tr("Enter the NID/passport for wallet or card", "ওয়ালেট/কার্ডের জন্য এনআইডি/পাসপোর্ট দিন")
            return null
        }

        if (invoiceMode) {
            // ── receipt finish: payment controls round InvoiceEditor (Rx items + delivery) ──
            InvoiceEditor(
                initial = bill,
                title = tr("Mark delivered home & take payment", "বাড়ি ডেলিভারি রসিদে পরিশোধ"),
                invoiceNo = o.invoiceNo.ifBlank { null },
                originLabel = "Rx",
                footerHint = null,
                extraActions = null,
                quickFees = null,
                primaryLabel = tr("Pay & print receipt", "পরিশোধ ও রসিদ"),
                primaryEnabled = !busy,
                onPrimary = {
                    validate()?.let { err = it; return@InvoiceEditor }
                    err = null; busy = true
                    scope.launch {
                        try {
                            val prepared = InvoiceMath.recalc(bill!!)
                            // Only cash stamps the payment and time onto the receipt. Other
                            // methods pass the recalculated receipt unchanged, and the raw amount
                            // and method still go to finishInvoiceDelivery.
                            val stamped = if (method == "cash")
                                InvoiceMath.withPayment(prepared, paidRaw = paidRaw, method = "cash", at = Fmt.hm(System.currentTimeMillis()))
                            else prepared
                            RxDeliver.finishInvoiceDelivery(
                                o.id, stamped, prepared, raw = paidRaw, method = method,
                                trxId = null, when (method) { "wallet" -> walkIn; "card" -> walkIn; else -> null })
                            // The caller gets the stamped receipt, the one carrying the cash
                            // payment.
                            onDone(stamped); onDismiss()
                        } catch (e: Throwable) { err = e.userText(tr("Couldn't save", "সংরক্ষণ করা যায়নি")) }
                        // Reached after success too, so busy is always cleared once the save ends.
                        busy = false
                    }
                },
                onCancel = ::close,
                headerExtra = { PaymentBlock(method, { method = it }, paidRaw, { paidRaw = it }, total, walkIn, { walkIn = it }, err) },
                extraBelow = { DeliverSum(tr("Paying now", "এখন পরিশোধ"), "৳${Fmt.tk(paid ?: 0.0)}", tag = SharedTags.PHARM_PAY_TOT); err?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = scheme.error) } },
            )
            // initial fetch failure: gate the editor so a failed GET is legible + retryable
            AsyncGate(loading = bill == null, error = loadError, onRetry = { retryKey++ }) {}
        } else {
            // ── line-entry: this bill's medicines + delivery + payment ──
            FullScreenForm(
                title = tr("Mark delivered home & take payment", "বাড়ি ডেলিভারি রসিদে পরিশোধ"),
                footerHint = null,
                primaryLabel = tr("Pay & print receipt", "পরিশোধ ও রসিদ"),
                primaryEnabled = canSave,
                saving = busy,
                onPrimary = {
                    if (medLines == null || medLines.isEmpty()) { err = tr("Add at least one medicine", "অন্তত একটি ওষুধ যোগ করুন"); return@FullScreenForm }
                    validate()?.let { err = it; return@FullScreenForm }
                    err = null; busy = true
                    scope.launch {
                        try {
                            val out = RxDeliver.finishDelivery(
                                o, medLines, charges, paidRaw = paidRaw, method = method,
                                trxId = null, walkIn = if (method == "wallet" || method == "card") walkIn else null)
                            onDone(out); onDismiss()
                        } catch (e: Throwable) { err = e.userText(tr("Couldn't save", "সংরক্ষণ করা যায়নি")) }
                        busy = false
                    }
                },
                onCancel = ::close,
                headerExtra = { PaymentBlock(method, { method = it }, paidRaw, { paidRaw = it }, total, walkIn, { walkIn = it }, err) },
                extraBelow = { DeliverSum(tr("Paying now", "এখন পরিশোধ"), "৳${Fmt.tk(paid ?: 0.0)}", tag = SharedTags.PHARM_PAY_TOT) },
            ) {
                Text(tr("This bill's medicines (scan or pick — tap × to remove)", "এই রসিদের ওষুধ (স্ক্যান/বাছাই — বাদ দিতে ×)"),
                    style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                AsyncGate(loading = stockList == null, error = null, onRetry = {}) {
                    // Removal matches cartUid, so of two lines for the same medicine only the
                    // tapped one goes.
                    CartLinesView(lines, { l -> lines = lines.mapNotNull { if (it.cartUid == l.cartUid) null else it } }, stock = stockList ?: emptyList())
                }
                DeliveryFeeEditor(delivery, { s -> delivery = s }, RxDeliver.feeOf(o.deliveryFee) != null)
            }
        }
    }
}

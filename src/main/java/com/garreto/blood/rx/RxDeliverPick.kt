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
internal fun DeliverSum(label: String, value: String, bold: Boolean = false, tag: String? = null) {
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
    onDone: (String?) -> Unit
) {
    val scope = rememberCoroutineScope()
    val scheme = MaterialTheme.colorScheme
    val hasReceipt: Boolean = o.invoiceId.isNotBlank()

    // ── receipt state ──
    val prior = remember { mutableStateOf(fetchedInvoice) }
    val priorError = remember { mutableStateOf<String?>(null) }
    // Re-run key for the receipt-load effect: "Try again" bumps it so a failed GET can be retried.
    val tries = remember { mutableStateOf(0) }

    // ── line-entry state (prescription mode) ──
    val items = remember { mutableStateOf(initialItems) }
    val lines = remember { mutableStateOf(emptyList<PosLine>()) }

    // ── common state ──
    val fee = remember { mutableStateOf(RxDeliver.feeOf(o.deliveryFee)?.let { InvoiceText.qty(it, isBangla()) } ?: "") }
    val paid = remember { mutableStateOf("") }
    val method = remember { mutableStateOf("cash") }
    val ref = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }

    // Load an existing receipt; load the stock catalog for the line-entry picker.
    LaunchedEffect(tries.value) {
        if (hasReceipt) {
            // A receipt passed in as fetchedInvoice, or loaded on an earlier run, is never fetched
            // again, so bumping tries only refetches after a failure.
            if (prior.value != null) return@LaunchedEffect
            priorError.value = null
            try { prior.value = InvoiceApi.get(o.invoiceId) }
            catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e
                priorError.value = e.userText(tr("Could not load the receipt", "রসিদ আনা যায়নি")) }
        } else {
            // Caller-supplied items skip the catalog fetch entirely.
            if (initialItems != null) return@LaunchedEffect
            // A failed catalog load becomes an empty list rather than null, so the picker still
            // shows; it has no error or retry path.
            items.value = try { CounterSale.items() } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e; emptyList() }
        }
    }

    // ── picked medicine lines → invoice lines ──
    val inv: List<InvLine>? = RxDeliver.toLines(lines.value)
    // ── delivery fee: waived once the subtotal reaches the free-delivery threshold ──
    val freeNow = o.freeDeliveryOver != null && inv != null && InvoiceMath.subtotal(inv) >= o.freeDeliveryOver
    val parsedFee = InvoiceMath.parse(fee.value)
    // Any non-blank fee that is not a number of zero or more blocks saving, unless it is waived.
    val feeBad = !freeNow && fee.value.isNotBlank() && (parsedFee == null || parsedFee < 0.0)
    // A zero fee adds no charge line, and a waived fee is dropped even when one was typed.
    val feeV = if (!freeNow && parsedFee != null && parsedFee > 0) parsedFee else null
    val fees = feeV?.let { listOf(InvFee(tr("Delivery charge", "ডেলিভারি চার্জ"), it)) } ?: emptyList()
    // ── amounts ──
    val toPay: Double = if (hasReceipt) prior.value?.due ?: 0.0 else inv?.let { InvoiceMath.total(it, 0.0, fees) } ?: 0.0
    val pay: Double? = RxDeliver.paidOf(paid.value, toPay)
    // Receipt mode only needs the receipt loaded; line entry needs complete lines and a good fee.
    val ready = if (hasReceipt) prior.value != null else (inv != null && inv.isNotEmpty() && !feeBad)

    // Dismissal is ignored while a save is running, so the sheet cannot close mid-request.
    FullScreenDialog(onDismiss = { if (!busy.value) onDismiss() }) {
        RxDeliveredDialogContent(o, onDismiss, busy, hasReceipt, freeNow, scheme, feeBad, inv, feeV, toPay, ready,
            prior, priorError, tries, items, lines, fee, paid, method, ref, errorMsg, pay, scope, fees, onDone)
    }
}

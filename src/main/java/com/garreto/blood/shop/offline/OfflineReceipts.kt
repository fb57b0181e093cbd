/*
 * Shows the offline receipts and sync problems kept by an OfflineStore as Compose lists, and opens
 * one receipt in a full-screen dialog. The lists load from the store inside LaunchedEffect blocks
 * keyed on fields of store.status, so each sync pass or local change reloads them; a null list
 * means the first load has not finished. Tapping a row goes through OfflineNav.open. The receipt
 * dialog can open a payment dialog or a void dialog; each one wraps its input in an OffOp, passes
 * it to recordApproved and replaces the shown receipt with the one that comes back. While a save
 * is running, each form dialog keeps a busy flag that blocks closing it.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.InvoiceMath
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.shop.print.PrinterPrefs
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** Sync problems (rejected records and warnings) for the records sent from this phone. */
@Composable
fun OfflineIssuesList(store: OfflineStore) {
    // This scope and the refresh counter are handed to OfflineIssueContent for each row; any
    // increment of refresh.intValue reruns the loading effect below.
    val scope = rememberCoroutineScope()
    val C = MaterialTheme.colorScheme
    val status by store.status.collectAsState()
    // Null means the first load has not finished, so nothing is drawn until then and the "No
    // problems" text does not flash before the real list arrives.
    var issues by remember { mutableStateOf<List<OffIssue>?>(null) }
    val refresh = remember { mutableIntStateOf(0) }
    // Reload when the sync status changes or on a manual refresh.
    LaunchedEffect(refresh.intValue, status.lastSyncAt, status.rejected, status.warnings) {
        // Only an OfflineEngine can supply issues; any other OfflineStore gets an empty list and
        // shows "No problems".
        issues = try {
            (store as? OfflineEngine)?.issues() ?: emptyList()
        } catch (e: Throwable) {
            // Ordinary cancellation is rethrown so the effect stops when a key changes or the list
            // leaves composition. TimeoutCancellationException is a subclass of
            // CancellationException, so it is singled out and treated like any other failure,
            // which gives an empty list.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            emptyList()
        }
    }
    val list = issues
    when {
        list == null -> Unit
        list.isEmpty() -> Text(tr(
            "No problems. Everything the server got is fine.",
            "কোনো সমস্যা নেই। সার্ভার যা পেয়েছে সব ঠিক আছে।",
        ))
        else -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            list.forEach { iss ->
                Surface(
                    modifier = Modifier.fillMaxWidth().testTag("offline_issue"),
                    shape = RoundedCornerShape(12.dp),
                    color = if (iss.rejected) C.errorContainer else C.tertiaryContainer,
                ) {
                    OfflineIssueContent(iss, scope, store, refresh)
                }
            }
        }
    }
}

/** Collects a due payment against an offline receipt. */
@Composable
private fun OfflinePayDialog(invoice: Invoice, onDismiss: () -> Unit, onSave: suspend (Double, String, String) -> Unit) {
    val scope = rememberCoroutineScope()
    // Starts out as the full due, formatted by InvoiceText.qty, so paying everything takes one
    // tap.
    val amountText = remember { mutableStateOf(InvoiceText.qty(invoice.due, false)) }
    val modeKey = remember { mutableStateOf("cash") }
    val refText = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val errText = remember { mutableStateOf<String?>(null) }
    // Text that does not parse gives null, which makes valid false. With a due of 150.0, "150.003"
    // passes because the limit is 150.004, "150.005" fails, and "0" fails the positive check.
    val amount = InvoiceMath.parse(amountText.value)
    // Small tolerance so rounding does not block paying the exact due.
    val valid = amount != null && amount > 0.0 && amount <= invoice.due + 0.004
    FormDialog(
        tr("Collect due", "বাকি টাকা নিন"),
        { if (!busy.value) onDismiss() },
        { OfflinePayDialogContent(invoice, valid, amountText, modeKey, refText, errText) },
        {
            TextButton(enabled = valid && !busy.value, onClick = {
                val amt = amount ?: return@TextButton
                scope.launch {
                    busy.value = true; errText.value = null
                    try {
                        // On success busy is never reset here, because the caller closes the
                        // dialog. On failure the message is shown and busy is cleared so the user
                        // can try again.
                        onSave(amt, modeKey.value, refText.value.trim())
                    } catch (ce: CancellationException) {
                        throw ce
                    } catch (t: Throwable) {
                        errText.value = t.message ?: "Save failed / সেভ করা যায়নি"
                        busy.value = false
                    }
                }
            }) { if (busy.value) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text(tr("Save", "সেভ")) }
        },
        { TextButton(enabled = !busy.value, onClick = onDismiss) { Text(tr("Cancel", "বাতিল")) } },
    )
}

/** Full-screen view of one offline receipt, with in-app payment and void dialogs. */
@Composable
fun OfflineReceiptDialog(store: OfflineStore, start: OffReceipt, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    rememberCoroutineScope()
    val C = MaterialTheme.colorScheme
    var current by remember { mutableStateOf(start) }
    var showPreview by rememberSaveable { mutableStateOf(true) }
    // Paper width follows the saved printer, else the 80 mm default.
    var paper by rememberSaveable {
        val config = PrinterPrefs.get(ctx)
        mutableStateOf(if (config.hasPrinter) config.paper else "80")
    }
    var message by remember { mutableStateOf<String?>(null) }
    var paying by remember { mutableStateOf(false) }
    var voiding by remember { mutableStateOf(false) }
    // Reload the receipt after each sync pass so its number and badge update.
    val synced by store.status.collectAsState()
    // Keyed on lastSyncAt and pending, so a sync pass or a change in the queue size reloads the
    // receipt. A null from the store keeps the copy already shown.
    LaunchedEffect(synced.lastSyncAt, synced.pending) {
        store.receipt(current.key)?.let { current = it }
    }
    FullScreenDialog(onDismiss) {
        Column(
            Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(current.inv.no, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                IconButton(onDismiss) {
                    Icon(Icons.Rounded.Close, contentDescription = tr("Cancel", "বাতিল"))
                }
            }
            val (tag, tone) = syncBadge(current)
            Text(tag, color = tone)
            Text(InvoiceText.money(current.inv.total, isBangla()), fontWeight = FontWeight.SemiBold)
            message?.let { Text(it, color = C.error) }
            // Void receipts get no actions. Collect due appears only while the receipt still has a
            // due.
            if (!current.inv.isVoid) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (current.inv.hasDue) {
                        TextButton(onClick = { paying = true }) { Text(tr("Collect due", "বাকি টাকা নিন")) }
                    }
                    TextButton(onClick = { voiding = true }) { Text(tr("Void", "বাতিল")) }
                }
            }
        }
    }
    if (paying) {
        // If recordApproved throws, paying stays true and the dialog shows the error. If the
        // result has no receipt, the old copy stays on screen but the dialog still closes.
        OfflinePayDialog(current.inv, onDismiss = { paying = false }, onSave = { amt, mode, ref ->
            val out = recordApproved(store, OffOp.Pay(current.key, amt, mode, ref))
            out.receipt?.let { current = it }
            paying = false
        })
    }
    if (voiding) {
        // Same flow as paying: the reason key and its trimmed details become an OffOp.Void, and an
        // exception leaves the void dialog open with its message.
        OfflineVoidDialog(current.inv, onDismiss = { voiding = false }, onVoid = { reason, details ->
            val out = recordApproved(store, OffOp.Void(current.key, reason, details))
            out.receipt?.let { current = it }
            voiding = false
        })
    }
}

/**
 * One tappable summary row: the number with the customer name when set, the issue time, the sync
 * badge, and on the right the total with a void or due marker.
 */
@Composable
fun OfflineReceiptRow(r: OffReceipt, onClick: () -> Unit) {
    val C = MaterialTheme.colorScheme
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp).testTag("offline_receipt_row"),
        shape = RoundedCornerShape(12.dp),
        color = C.surfaceContainerLow,
    ) {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                // The " · name" part is added only when customerName is not blank, and the line is
                // cut to one line with an ellipsis.
                Text(r.inv.no
                    + (r.inv.customerName.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""),
                    fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium)
                Text(InvoiceText.dateTime(r.inv.issuedAt, isBangla()), color = C.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall)
                val (tag, tone) = syncBadge(r)
                Text(tag, color = tone, style = MaterialTheme.typography.labelMedium)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(InvoiceText.money(r.inv.total, isBangla()), fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium)
                // Void is checked first, so a void receipt never shows its due, even when a due
                // amount is set.
                if (r.inv.isVoid) Text(tr("Void", "বাতিল"), color = C.error, style = MaterialTheme.typography.labelMedium)
                else if (r.inv.hasDue) Text(tr("Due ", "বাকি ") + InvoiceText.money(r.inv.due, isBangla()),
                    color = C.error, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

/** Receipts stored on this phone, reloaded after each sync pass or change. */
@Composable
fun OfflineReceiptsList(store: OfflineStore) {
    var receipts by remember { mutableStateOf<List<OffReceipt>?>(null) }
    // Reading intValue during composition subscribes this list to OfflineNav.changed, so any
    // increment elsewhere recomposes it and reruns the effect below.
    val changed = OfflineNav.changed.intValue
    val status by store.status.collectAsState() // re-query after each sync pass
    LaunchedEffect(changed, status.pending, status.lastSyncAt) {
        receipts = try {
            store.receipts(200)
        } catch (e: Throwable) {
            // Same rule as the issues list: real cancellation is rethrown, and a timeout or any
            // other error shows the empty-list text.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            emptyList()
        }
    }
    val list = receipts
    when {
        list == null -> Unit
        list.isEmpty() -> Text(tr("No receipts on this phone yet.", "এই ফোনে এখনো কোনো রসিদ নেই।"))
        else -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            SmallNote(tr(
                "Receipts given on this phone (30 days) and receipts with a due made online or on another device — a due can be taken offline too.",
                "এই ফোনে দেওয়া রসিদ (৩০ দিন) আর অনলাইনে বা অন্য যন্ত্রে দেওয়া বাকির রসিদ — অফলাইনেও বাকি নেওয়া যায়।",
            ))
            // Each row hands both the store and the receipt to OfflineNav.open, which decides how
            // the receipt is shown.
            list.forEach { r -> OfflineReceiptRow(r) { OfflineNav.open(store, r) } }
        }
    }
}

/** Void dialog: a reason, plus details when the reason is "other". */
@Composable
private fun OfflineVoidDialog(invoice: Invoice, onDismiss: () -> Unit, onVoid: suspend (String, String) -> Unit) {
    val scope = rememberCoroutineScope()
    val reasonKey = remember { mutableStateOf("") }
    val otherText = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val errText = remember { mutableStateOf<String?>(null) }
    // A non-blank reason other than "other" is enough; "other" also needs non-blank details.
    // Nothing is valid until a reason is chosen, because the key starts empty.
    val valid = reasonKey.value.isNotBlank() && (reasonKey.value != "other" || otherText.value.isNotBlank())
    FormDialog(
        tr("Void receipt ", "রসিদ বাতিল ") + invoice.no,
        { if (!busy.value) onDismiss() },
        { OfflineVoidDialogContent(invoice, reasonKey, otherText, errText) },
        {
            TextButton(enabled = valid && !busy.value, onClick = {
                scope.launch {
                    busy.value = true; errText.value = null
                    try {
                        // The trimmed details are sent with every reason, not only "other", so
                        // text typed before switching reasons is kept.
                        onVoid(reasonKey.value, otherText.value.trim())
                    } catch (ce: CancellationException) {
                        throw ce
                    } catch (t: Throwable) {
                        // As in the payment dialog, a failure shows the message or a two-language
                        // fallback and frees the buttons; on success the caller closes the dialog.
                        errText.value = t.message ?: "Save failed / সেভ করা যায়নি"
                        busy.value = false
                    }
                }
            }) { if (busy.value) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text(tr("Void", "বাতিল করুন")) }
        },
        { TextButton(enabled = !busy.value, onClick = onDismiss) { Text(tr("Cancel", "বাতিল")) } },
    )
}

/** Short status text and its colour for a receipt's sync state. */
@Composable
private fun syncBadge(r: OffReceipt): Pair<String, Color> {
    val C = MaterialTheme.colorScheme
    // Any sync value other than "held", "rejected" or "synced" counts as waiting. "held" adds the
    // error only when there is one, while "rejected" always adds syncError, even a blank one.
    // "synced" labels receipts marked foreign as online ones, passes any warning through
    // OfflineText.errorCode, and turns tertiary instead of primary when a warning or error is
    // added.
    return when (r.sync) {
        "held" -> OfflineText.held() + (if (r.syncError.isNotBlank()) ": ${r.syncError}" else "") to C.error
        "rejected" -> tr("Not accepted: ", "সার্ভার নেয়নি: ") + r.syncError to C.error
        "synced" -> {
            val main = if (r.foreign) tr("Online receipt", "অনলাইনের রসিদ") else tr("Sent ✓", "পাঠানো হয়েছে ✓")
            val hint = (if (r.warn.isNotBlank()) " · " + OfflineText.errorCode(r.warn) else "") +
                (if (r.syncError.isNotBlank()) " · ${r.syncError}" else "")
            val tone = if (hint.isNotBlank()) C.tertiary else C.primary
            "$main$hint" to tone
        }
        else -> tr("Waiting to send", "পাঠানো বাকি") to C.tertiary
    }
}

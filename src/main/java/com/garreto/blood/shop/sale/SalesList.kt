/*
 * Shows a card listing pharmacy sales for a chosen period, with dialogs for moving logged lines
 * into stock and for deleting a sale. PharmacySalesList holds the list state and reloads it from
 * SalesBook.load whenever the period, the shared PharmacyBooks.refresh or InvoiceNav.changed
 * counters, or its own reload counter change. The state holders are handed as MutableState objects
 * to PharmacySalesListContent, so it can read and set them, for example to open a dialog by
 * setting stockRow or toDelete. SaleRowView draws one sale and picks its actions from the row's
 * invoice, pending lines and staff permissions, leaving onToStock and onDelete to the caller.
 */
package com.garreto.blood.shop.sale

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.invoice.invOn
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.shop.stock.StockConvertDialog
import com.garreto.blood.work.StaffSession

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
fun PharmacySalesList(
    inv: Boolean,
    initial: List<SaleRow>? = null,
    stockMode: Boolean = invOn("stock_mode"),
    initialTotals: Pair<Int, Double>? = null,
) {
    val scope = rememberCoroutineScope()
    val cs = MaterialTheme.colorScheme
    // period starts as "today" and is a key of the load effect, so changing it starts a new load.
    val periodState = remember { mutableStateOf("today") }
    var period by periodState
    // Each value is kept both as a MutableState object and as a delegated var: the object goes to
    // PharmacySalesListContent, while this function uses the plain var.
    val rowsState = remember { mutableStateOf(initial) }
    var rows by rowsState
    val totalsState = remember { mutableStateOf(initialTotals) }
    var totals by totalsState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val toDeleteState = remember { mutableStateOf<SaleRow?>(null) }
    var toDelete by toDeleteState
    val stockRowState = remember { mutableStateOf<SaleRow?>(null) }
    var stockRow by stockRowState
    var busy by remember { mutableStateOf(false) }
    // days starts at 30 and is only passed on to the content; nothing in this function reads it.
    val days = remember { mutableIntStateOf(30) }
    // reload is bumped after a delete or a stock conversion so the effect reruns even when period
    // and the shared counters are unchanged, for example 0 to 1 restarts the load.
    var reload by remember { mutableIntStateOf(0) }
    // Reading intValue during composition subscribes this function to those shared counters; when
    // code elsewhere bumps one, the new value becomes an effect key and the list reloads.
    val refresh = PharmacyBooks.refresh.intValue
    val changed = InvoiceNav.changed.intValue
    LaunchedEffect(period, refresh, changed, reload) {
        // When initial rows are supplied, nothing is ever fetched, so the rows and totals stay as
        // passed even after reload is bumped.
        if (initial != null) return@LaunchedEffect
        // load returns a pair that is split into rows and totals; a success also clears any
        // earlier error.
        runCatching { SalesBook.load(period) }
            .onSuccess { (r, t) -> rows = r; totals = t; error = null }
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it
                // rows becomes empty only if nothing was loaded before, so an earlier list stays
                // on screen beside the error.
                error = it.userText(); if (rows == null) rows = emptyList() }
    }
    // PharmacySalesListContent returns a lambda that is called at once with the card's column
    // scope as this.
    Card(
        Modifier.testTag("sales_list"),
        colors = CardDefaults.cardColors(
            containerColor = cs.surfaceContainerLow
        ),
    ) { PharmacySalesListContent(cs, periodState, days, errorState, rowsState, totalsState, inv, stockMode,
        stockRowState, toDeleteState)(this) }
    // Stock এ তোলা — ওষুধ/পরিমাণ ঠিক করে দিন
    stockRow?.let { row ->
        StockConvertDialog(
            row.pending,
            { stockRow = null },
            onDone = { stockRow = null; reload++ },
        )
    }
    // While busy, dismissing the dialog is ignored and both buttons are disabled, so it cannot
    // close in the middle of a delete.
    toDelete?.let { row ->
        AlertDialog(
            onDismissRequest = { if (!busy) toDelete = null },
            title = { Text(tr("Delete", "মুছুন")) },
            text = { Text(row.linesText + "\n" + tr(
                "The quantities go back to stock.", "পরিমাণগুলো স্টকে ফিরে যাবে।")) },
            confirmButton = { TextButton(
                modifier = Modifier.testTag("sale_delete_ok"), enabled = !busy,
                onClick = { scope.launch {
                    // The delete runs in the remembered scope, so it keeps going across
                    // recompositions; busy switches the button label and locks the dialog.
                    busy = true; error = null
                    runCatching { SalesBook.delete(row.id) }
                        .onSuccess {
                            // On success the list is refetched and the dialog closes; on failure
                            // the dialog stays open and error is set.
                            reload++; toDelete = null
                        }
                        .onFailure { error = it.userText() }
                    busy = false
                } }) { Text(if (busy) tr("Deleting…", "মুছছে…")
                    else tr("Delete", "মুছুন")) } },
            dismissButton = { TextButton(onClick = { toDelete = null }, enabled = !busy) { Text(tr("Cancel", "বাতিল")) } },
        )
    }
}

@Composable internal fun SaleRowView(
    r: SaleRow,
    withTime: Boolean,
    showReceipt: Boolean,
    canStock: Boolean,
    onToStock: () -> Unit,
    onDelete: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    Column(
        Modifier.fillMaxWidth().testTag("sale_row"),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // উপরের লাইন: উৎস · সময় · Rx কোড/কাস্টমার · নেট টাকা
        Row(verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The source label uses the primary color for every source except "counter".
            Text(
                PharmacyBooks.sourceText(r.source),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                color = if (r.source == "counter") cs.onSurfaceVariant else cs.primary,
            )
            // rxCode wins over customer, and blank parts are dropped so no stray separator shows;
            // a time "10:30" with blank rxCode and customer gives just "10:30".
            val whenText = listOf(SalesBook.whenText(r.at, withTime), r.rxCode.ifBlank { r.customer })
                .filter { it.isNotBlank() }.joinToString(" · ")
            Text(
                whenText,
                style = MaterialTheme.typography.bodySmall,
                color = cs.onSurfaceVariant,
                modifier = Modifier.weight(1f),
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Text(
                PharmacyBooks.taka(r.net),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // ওষুধের সারাংশ
        Text(
            r.linesText.ifBlank { "—" },
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 2, overflow = TextOverflow.Ellipsis,
        )
        // The loss line appears only for negative profit and shows the amount negated, so a profit
        // of -20 is shown as a loss of 20.
        if (r.profit < 0) Text(
            tr("Loss ", "ক্ষতি ") + PharmacyBooks.taka(-r.profit),
            style = MaterialTheme.typography.bodySmall,
            color = cs.error,
        )
        // খণ্ড = আগে স্টক ছাড়ে লগ করা সারি
        val nostockCount = r.lines.count { it.mode == "nostock" }
        // With 3 nostock lines of which 1 is pending, the text reads "3 lines · 1 to add to stock"
        // in the tertiary color; with none pending it says the lines were added to stock.
        if (canStock && nostockCount > 0) {
            val pend = r.lines.count { it.pending }
            Text(
                tr("Without stock: ", "স্টক ছাড়া: ") + num(nostockCount) +
                    tr(" lines", "টা লাইন") +
                    if (pend > 0) tr(" · $pend to add to stock",
                        " · স্টকে তোলা বাকি ${num(pend)}টা")
                    else tr(" · added to stock", " · স্টকে তোলা হয়েছে"),
                style = MaterialTheme.typography.bodySmall,
                color = if (pend > 0) cs.tertiary else cs.onSurfaceVariant,
                modifier = Modifier.testTag("sale_nostock"),
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Add to stock needs canStock, at least one pending line of any mode, and the
            // "purchase" permission.
            if (canStock && r.lines.any { it.pending } && StaffSession.can("purchase")) {
                TextButton(onClick = onToStock, modifier = Modifier.heightIn(min = 48.dp)
                    .testTag("sale_to_stock")) { Text(tr("Add to stock", "স্টকে তুলুন"),
                    style = MaterialTheme.typography.labelSmall) }
            }
            // The weighted spacer pushes the receipt or delete action to the right end of the row.
            Spacer(Modifier.weight(1f))
            // If the sale has an invoice, it gets either a receipt button or a plain label,
            // depending on showReceipt, and never a delete button; delete is offered only without
            // an invoice and with the "void_any" permission.
            if (r.invoiceId != null && showReceipt) {
                TextButton(
                    onClick = { InvoiceNav.openId(r.invoiceId) },
                    modifier = Modifier.heightIn(min = 48.dp).testTag("sale_receipt"),
                ) { Text(tr("Receipt", "রসিদ"), style = MaterialTheme.typography.labelSmall) }
            } else if (r.invoiceId != null) {
                // রসিদ বোর্ড বন্ধ — ডিলিট-ও করা যাবে না (রসিদ আছে)
                Text(
                    tr("Has a receipt", "রসিদ আছে"),
                    style = MaterialTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            } else if (StaffSession.can("void_any")) {
                TextButton(onClick = onDelete, modifier = Modifier.heightIn(min = 48.dp)
                    .testTag("sale_delete")) {
                    // The icon has no content description, so the text next to it carries the
                    // meaning.
                    AppIcon(R.drawable.ic_delete, null, Modifier.size(18.dp), cs.error)
                    Text(" " + tr("Delete", "মুছুন"), color = cs.error)
                }
            }
        }
    }
}

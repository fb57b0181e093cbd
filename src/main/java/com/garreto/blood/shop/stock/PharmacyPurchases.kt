/*
 * Builds the buy-stock screen, where new stock purchases are recorded and recent purchase bills
 * are listed or deleted. `PurchaseContent` keeps all form state in remembered `MutableState`
 * holders. Several of those holders are passed whole to the `PurchaseItemContent` helpers, so the
 * date and supplier section and the medicine picker edit the same values that `save` reads. A
 * `reload` counter keys the loading effect: each successful save or delete bumps it, which
 * refetches the stock items and the purchase list. Saving goes through `add`, or through `addDue`
 * when supplier dues are tracked. Afterwards it clears the form and bumps the shared
 * `PharmacyBooks.refresh` counter. Every suspend call rethrows ordinary cancellation and turns
 * other errors, timeouts included, into on-screen text.
 */
package com.garreto.blood.shop.stock

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.pharmacy.PharmacyBooks
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** One cart line of the buy-stock sheet. */
@Composable
private fun BuyLineCard(line: BuyLine, onPick: (BuyLine) -> Unit, onDone: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val shape = RoundedCornerShape(12.dp)
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("buy_line"),
        shape = shape,
        color = scheme.surfaceContainerLow,
    ) {
        // BuyLineCardLambda returns a composable lambda, and the trailing call runs it at once
        // inside the Surface with the same colour scheme.
        BuyLineCardLambda(line, onPick, onDone, scheme)()
    }
}

/**
 * The buy-new-stock sheet: the date of the buying, a list of lines, one Save
 * button, and the recent purchases below.
 */
@Composable
fun PurchaseContent(
    initialItems: List<StockItem>? = null,
    initialList: List<ShopPurchase>? = null,
    loadItems: suspend () -> List<StockItem> = { ShopStock.items() },
    loadList: suspend () -> List<ShopPurchase> = { ShopStock.purchases() },
    add: suspend (String?, String, List<PurchaseLineIn>) -> Unit =
        { day, supplier, lines -> ShopStock.purchaseAdd(day, supplier, lines) },
    deletePurchase: suspend (String) -> Unit = { id -> ShopStock.purchaseDelete(id) },
    today: String = ShopStock.dayKey(System.currentTimeMillis()),
    suppliersOn: Boolean = featureOn("pharm_suppliers"),
    addDue: suspend (String?, String, List<PurchaseLineIn>, Double) -> Unit =
        { day, supplier, lines, paidNow -> ShopStock.purchaseAdd(day, supplier, lines, paidNow) },
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val scheme = MaterialTheme.colorScheme
    // Starts from the handed-in items, else from the ShopStock cache; null means nothing is loaded
    // yet.
    val medicinesState = remember { mutableStateOf<List<StockItem>?>(initialItems ?: ShopStock.cache.value) }
    var medicines by medicinesState
    var recent by remember { mutableStateOf(initialList) }
    // Each increment restarts the LaunchedEffect below, which refetches the lists.
    var reload by remember { mutableIntStateOf(0) }
    // Held as a State object, not only as a delegate, so PurchaseItemContent can add lines to the
    // same list that save reads.
    val linesState = remember { mutableStateOf<List<BuyLine>>(emptyList()) }
    var lines by linesState
    // The supplier, pay-now, paid-amount and supplier-error holders are shared the same way with
    // the date section.
    val supplierState = remember { mutableStateOf("") }
    var supplier by supplierState
    val payNowState = remember { mutableStateOf(false) }
    var payNow by payNowState
    val paidStrState = remember { mutableStateOf("") }
    var paidStr by paidStrState
    val supplierErrorState = remember { mutableStateOf<String?>(null) }
    var supplierError by supplierErrorState
    var supplierList by remember { mutableStateOf<List<Supplier>>(emptyList()) }

    // Supplier list is optional; a failed load just leaves it empty.
    LaunchedEffect(Unit) {
        val loaded: Result<List<Supplier>> = try {
            Result.success(ShopSuppliers.list())
        } catch (e: Throwable) {
            // Plain cancellation is rethrown so the coroutine stops when the screen leaves
            // composition; a timeout is kept as an ordinary failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        loaded.onSuccess { supplierList = it }
    }

    val dayState = remember { mutableStateOf(today) }
    var day by dayState
    val showPickerState = remember { mutableStateOf(false) }
    var showPicker by showPickerState
    val queryState = remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var listError by remember { mutableStateOf<String?>(null) }
    var pendingDelete by remember { mutableStateOf<ShopPurchase?>(null) }

    // The first run keeps whatever lists were handed in; every reload fetches both.
    LaunchedEffect(reload) {
        // On the first run with both lists given, nothing is fetched.
        if (reload == 0 && initialItems != null && initialList != null) return@LaunchedEffect
        // Items are fetched on every reload, or on the first run when none were given; with
        // initialItems given and initialList null, only the purchase list loads.
        if (reload > 0 || initialItems == null) {
            val loaded: Result<List<StockItem>> = try {
                Result.success(loadItems())
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            loaded.onSuccess { medicines = it }
            loaded.onFailure {
                // A failed fetch keeps any cached list but turns null into an empty list, so the
                // state no longer reads as not loaded.
                if (medicines == null) medicines = emptyList()
                error = it.userText()
            }
        }
        // On the first run a handed-in purchase list is kept as it is.
        if (reload <= 0 && initialList != null) return@LaunchedEffect
        val loaded: Result<List<ShopPurchase>> = try {
            Result.success(loadList())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        loaded.onSuccess {
            recent = it
            // A later successful fetch clears an earlier list error.
            listError = null
        }
        loaded.onFailure {
            if (recent == null) recent = emptyList()
            listError = it.userText()
        }
    }

    // Today's UTC midnight minus 86,400,000 ms (one day), turned back into a day key.
    val yesterday = remember(today) { ShopStock.utcDayKey(ShopStock.utcMidnightOf(today) - 86_400_000L) }
    val ready = BuyMath.ready(lines)
    val bad = BuyMath.bad(lines)
    // Paid amounts and dues apply only when the suppliers feature is on and the pay-now switch is
    // set.
    val keepDue = suppliersOn && payNow
    // The paid text is judged by ShopStock.bad only in that mode; otherwise it never blocks
    // saving.
    val paidBad = keepDue && ShopStock.bad(ShopStock.readNum(paidStr))

    fun save() {
        // Mirrors the Save button's enabled test; the saving flag also stops a second save while
        // one is running.
        if (ready.isEmpty() || bad || paidBad || saving) return
        // A bill that keeps a due needs a supplier; the error goes into the shared state that the
        // date section shows.
        if (keepDue && supplier.isBlank()) {
            supplierError = PurchaseText.supplierNeeded()
            return
        }
        // Set before launching, so a tap during the request is ignored by the guard above.
        saving = true
        scope.launch {
            error = null
            // Today's buying is posted without a date; a past day is sent as its key.
            val saveDay = if (day == today) null else day
            val result: Result<Unit> = try {
                if (keepDue) {
                    // If the paid text reads as null or NaN, 0.0 is sent as the amount paid now.
                    addDue(saveDay, supplier, ready, ShopStock.readNum(paidStr)?.takeIf { !it.isNaN() } ?: 0.0)
                } else {
                    add(saveDay, supplier, ready)
                }
                Result.success(Unit)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess {
                // Success resets the whole form and puts the date back to today.
                lines = emptyList()
                supplier = ""
                payNow = false
                paidStr = ""
                day = today
                Toast.makeText(
                    context,
                    tr(
                        "Saved \u2014 stock updated",
                        "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09c7\u099b\u09c7 \u2014 \u09b8\u09cd\u099f\u0995 \u09ac\u09c7\u09a1\u09bc\u09c7\u099b\u09c7",
                    ),
                    Toast.LENGTH_SHORT,
                ).show()
                // Bumps the shared books refresh counter so other screens can refetch, then
                // reloads this screen's lists.
                PharmacyBooks.refresh.intValue++
                reload++
            }
            // On failure the lines stay in place, so the user can retry.
            result.onFailure { error = it.userText() }
            // Cleared after either outcome, which re-enables the button.
            saving = false
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("buy_list"),
        contentPadding = PaddingValues(
            start = 16.dp,
            top = 8.dp,
            end = 16.dp,
            bottom = 32.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item(key = "date") {
            // Rebuilt only when supplierList changes, so the names arrive once the optional
            // supplier load finishes.
            val names = remember(supplierList) { mutableStateOf(supplierList.map { it.name }) }
            PurchaseItemContent(suppliersOn, today, yesterday, dayState, showPickerState, supplierState,
                supplierErrorState, names, payNowState, paidStrState)
        }
        // This PurchaseItemContent overload returns a lambda that is called with the lazy item
        // scope.
        item(key = "picker") { PurchaseItemContent(scheme, context, queryState, medicinesState, linesState)(this) }
        // The "l" prefix keeps line keys apart from the "p" purchase keys and the fixed item keys;
        // onPick swaps in the changed line by key, and onDone removes it.
        items(lines, key = { "l" + it.key }) { line ->
            BuyLineCard(
                line,
                { changed -> lines = lines.map { if (it.key == changed.key) changed else it } },
                { lines = lines.filter { it.key != line.key } },
            )
        }
        item(key = "save") {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                error?.let { Text(it, color = scheme.error) }
                listError?.let { Text(it, color = scheme.error) }
                // The supplier check is not part of enabled; it runs on tap so that it can show
                // its error.
                Button(
                    onClick = { save() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = ready.isNotEmpty() && !bad && !paidBad && !saving,
                ) { Text("Save") }
            }
        }
        // A local copy lets the null and empty checks smart-cast the delegated state: null shows a
        // spinner, empty shows a note, and anything else shows rows.
        val receives = recent
        if (receives == null) {
            item(key = "pload") { CircularProgressIndicator() }
        } else if (receives.isEmpty()) {
            item(key = "pempty") { Text("No purchases yet") }
        } else {
            // At most the first 60 purchases are shown.
            val page = receives.take(60)
            items(page, key = { "p" + it.id }) { purchase ->
                PurchaseRow(purchase) { pendingDelete = purchase }
            }
        }
    }

    if (showPicker) {
        // The picker allows today's midnight back to 59 days earlier, which is 60 selectable days.
        val todayMidnight = ShopStock.utcMidnightOf(today)
        DatePickerPopup(
            ShopStock.utcMidnightOf(day),
            { chosen ->
                if (chosen != null) {
                    // A null choice leaves the current day unchanged.
                    day = ShopStock.utcDayKey(chosen)
                }
            },
            { showPicker = false },
            todayMidnight - 59 * 86_400_000L,
            todayMidnight,
        )
    }

    // The dialog closes before the delete starts, so a second confirm cannot fire for the same
    // bill.
    pendingDelete?.let { target ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingDelete = null
                        scope.launch {
                            try {
                                deletePurchase(target.id)
                                // Reloads only after the delete succeeds; a failure shows up in
                                // the list error instead.
                                reload++
                            } catch (e: Throwable) {
                                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                listError = e.userText()
                            }
                        }
                    },
                ) { Text(tr("Delete", "\u09ae\u09c1\u099b\u09c1\u09a8"), color = scheme.error) }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        pendingDelete = null
                    },
                ) { Text("No") }
            },
            title = { Text("Delete this bill?") },
            text = { Text("This cannot be undone.") },
        )
    }
}

/**
 * One recent bill: the supplier, or a fallback label, beside the total; a due line when money is
 * still owed; then the date and line summary, with a delete button.
 */
@Composable
internal fun PurchaseRow(purchase: ShopPurchase, onDelete: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    Column(modifier = Modifier.fillMaxWidth().testTag("buy_row")) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank supplier shows the translated stock-in label instead.
            Text(
                purchase.supplier.ifBlank { tr("Stock in", "\u09ae\u09be\u09b2 \u0995\u09c7\u09a8\u09be") },
                Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(PharmacyBooks.taka(purchase.total), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
        }
        // What is still owed on this bill; nothing is shown when it is fully paid.
        val due = purchase.money?.due ?: 0.0
        // Dues of 0.004 or less count as paid, so 0.003 is hidden and 0.01 is shown.
        if (due > 0.004) Text(
            PurchaseText.due(due), Modifier.testTag("buy_row_due"),
            color = cs.error, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                ShopStock.dateText(purchase.at) + " · " + ShopStock.linesText(purchase),
                Modifier.weight(1f),
                color = cs.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = MaterialTheme.typography.bodySmall,
            )
            // The minimum height keeps the button at least 48dp tall for touch.
            TextButton(onClick = onDelete, modifier = Modifier.heightIn(min = 48.dp).testTag("buy_delete")) {
                AppIcon(R.drawable.ic_delete, null, Modifier.size(16.dp), cs.error)
                Spacer(Modifier.width(4.dp))
                Text(tr("Delete", "\u09ae\u09c1\u099b\u09c1\u09a8"), color = cs.error)
            }
        }
        HorizontalDivider()
    }
}

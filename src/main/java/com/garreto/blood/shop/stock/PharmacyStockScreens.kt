/*
 * Compose screens for a pharmacy shop's stock: a panel that searches a medicine list as the user
 * types and adds picks one at a time or from a pasted list, number fields, a dialog that records a
 * manual stock change, a card of oversold sales, the add/edit product form, and one row of the
 * stock list. Each composable keeps its own remembered state and runs network work on a scope from
 * rememberCoroutineScope, so that work is cancelled when the composable leaves composition. Saves,
 * searches, adjustments and deletes go through suspend lambda parameters that default to ShopStock
 * or MedFind calls, so a caller can pass other implementations. Products are matched by
 * ShopStock.key of their name, and numbers are read with ShopStock.readNum and checked with
 * ShopStock.bad throughout.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.pharmacy.FindDrug
import com.garreto.blood.pharmacy.MedFind
import com.garreto.blood.work.PrimaryAction
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.material3.AlertDialog
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.TextButton
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.core.userText
import com.garreto.blood.work.testTagsAsIds
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.width
import androidx.compose.material3.FilterChip
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.shop.barcode.BarcodeField
import com.garreto.blood.shop.barcode.ProductBarcode
import com.garreto.blood.work.StaffSession

// ── Add a product ─────────────────────────────────────────────────────
// Search the government medicine list; on no match offer adding
// by the owner's own name. Bulk paste add.
@Composable
fun AddProductContent(
    have: Set<String>,
    onPick: (String) -> Unit,
    onAdded: () -> Unit,
    search: suspend (String) -> List<FindDrug> = { MedFind.search(it) },
    quickAdd: suspend (FindDrug) -> Unit = { ShopStock.quickAdd(it.name, it.generic, it.form) },
    addNames: suspend (List<String>) -> Unit = { ShopStock.addNames(it) },
) {
    // q holds the raw text as typed, while query below is its trimmed form and drives both the
    // search and the own-name offer.
    var q by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<FindDrug>>(emptyList()) }
    var searching by remember { mutableStateOf(false) }
    // Holds the key of the row whose Add is running, or the literal "bulk" while the pasted list
    // is being saved; null means nothing is in flight.
    var busy by remember { mutableStateOf<String?>(null) }       // key being added
    // Seeded from have only on first composition, because remember has no key; later changes to
    // have are not picked up, and the set then grows only through successful adds here.
    var added by remember { mutableStateOf(have) }               // keys added this session
    var bulkOpen by remember { mutableStateOf(false) }
    var bulkText by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val scheme = MaterialTheme.colorScheme

    // Trimming means "  ab " and "ab" search the same way and do not restart the effect.
    val query = q.trim()
    // Keyed on the trimmed query, so each change cancels the previous run, including its delay;
    // only a pause of 300 ms with no further change reaches the search call.
    LaunchedEffect(query) {
        // Below two characters the list is cleared and no search runs: "a" clears, "ab" searches.
        if (query.length < 2) { results = emptyList(); searching = false; return@LaunchedEffect }
        searching = true
        // Results from the previous query stay on screen during the wait, with searching set to
        // true.
        delay(300)   // type-ahead debounce
        // A failed or timed-out search shows no results; other cancellations propagate.
        results = try {
            search(query)
        } catch (e: Throwable) {
            // TimeoutCancellationException is a subclass of CancellationException, so it has to be
            // excluded by name for a timeout to count as an empty result rather than ending the
            // effect.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            emptyList()
        }.take(8)
        searching = false
    }

    // Non-empty, distinct lines of the pasted list.
    val bulkLines = bulkText.split("\n").map { it.trim() }.filter { it.isNotEmpty() }.distinct()

    // The whole panel scrolls, so a long result list and the bulk field below it stay reachable.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each keystroke updates q at once; the search itself waits for the debounce above.
        OutlinedTextField(
            value = q, onValueChange = { q = it },
            label = { Text(tr("Find a medicine", "ওষুধ খুঁজুন")) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("add_search"),
        )
        ErrorText(error)

        // The result list and the own-name offer exist only from two trimmed characters up,
        // matching the rule in the effect.
        if (query.length >= 2) {
            // The spinner shows only while nothing is listed, so refining a query keeps the old
            // hits visible instead of flashing a loader.
            if (searching && results.isEmpty()) LoadingBox()
            // Each hit shows its name and a detail line made of the generic name with form and
            // company appended only when non-blank.
            results.forEach { d ->
                Surface(
                    modifier = Modifier.fillMaxWidth().testTag("add_found"),
                    shape = RoundedCornerShape(10.dp),
                    color = scheme.surfaceContainerLow,
                ) {
                    Row(
                        Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(d.name, fontWeight = FontWeight.Medium, maxLines = 2,
                                overflow = TextOverflow.Ellipsis)
                            Text(
                                buildString {
                                    append(d.generic)
                                    if (d.form.isNotBlank()) append(" · ").append(d.form)
                                    if (d.company.isNotBlank()) append(" · ").append(d.company)
                                },
                                style = MaterialTheme.typography.labelSmall,
                                color = scheme.onSurfaceVariant,
                            )
                        }
                        // Rows are compared by key, so a product added earlier under a name with
                        // the same key already shows the tick.
                        val k = ShopStock.key(d.name)
                        // Three states per row: already added shows a tick, the row being added
                        // shows a spinner, and any other row shows an Add button.
                        when {
                            k in added -> Text("✓", color = scheme.primary)
                            busy == k -> CircularProgressIndicator(
                                modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                            else -> FilledTonalButton(onClick = {
                                busy = k; error = null
                                scope.launch {
                                    // runCatching folds every failure into a boolean, so the
                                    // spinner is cleared in both outcomes on the next line.
                                    val ok = runCatching { quickAdd(d) }.isSuccess
                                    busy = null
                                    // On success the key joins added so the row turns into a tick,
                                    // and onAdded tells the caller; on failure the shared
                                    // save-failed string is shown above the list.
                                    if (ok) { added = added + k; onAdded() }
                                    else error = ctx.getString(R.string.dlg_save_failed)
                                }
                            }) { Text(tr("Add", "যোগ করুন")) }
                        }
                    }
                }
            }

            // No exact match: offer adding the query as an own product.
            val exactHit = results.any { ShopStock.key(it.name) == ShopStock.key(query) }
            // The offer appears only once the search has settled, when no hit has the query's key
            // and the query's key is not already added; for example "Napa" with a hit named "napa"
            // shows no offer if both give the same key.
            if (!searching && !exactHit && ShopStock.key(query) !in added) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // The wording depends on whether the search found anything at all.
                    Text(
                        if (results.isEmpty()) {
                            tr("No match in the list",
                                "\u09a4\u09be\u09b2\u09bf\u0995\u09be\u09af\u09bc \u09ae\u09c7\u09b2\u09c7\u09a8\u09bf")
                        } else {
                            tr("Not in the list?",
                                "\u09a4\u09be\u09b2\u09bf\u0995\u09be\u09af\u09bc \u09a8\u09c7\u0987?")
                        },
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The trimmed query is handed to onPick; this panel does not add the product
                    // itself on this path.
                    OutlinedButton(
                        onClick = { onPick(query) },
                        modifier = Modifier.heightIn(min = 48.dp)
                            .testTag("add_own"),
                    ) {
                        Text(
                            tr("Add \"$query\"", "\"$query\" যোগ করুন"),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        } else {
            // Shown instead of results while the query has fewer than two characters.
            Text(
                tr(
                    "Pick from the government medicine list, or write your own name.",
                    "সরকারি ওষুধের তালিকা থেকে বাছুন, না পেলে নিজে নাম লিখুন।",
                ),
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }

        // The bulk section sits below the search in the same scrolling column.
        HorizontalDivider(Modifier.padding(vertical = 8.dp))
        OutlinedButton(
            onClick = { bulkOpen = true },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("bulk_open"),
        ) { Text(tr("Add many at once", "একসাথে অনেকগুলো যোগ")) }
        // Once opened the bulk field stays open; nothing in this panel sets bulkOpen back to
        // false.
        if (bulkOpen) {
            OutlinedTextField(
                value = bulkText, onValueChange = { bulkText = it },
                label = { Text(tr("Paste names, one per line", "নাম পেস্ট করুন, প্রতি লাইনে একটা")) },
                maxLines = 12,
                minLines = 5,
                modifier = Modifier.fillMaxWidth().testTag("bulk_text"),
            )
            // The count uses the trimmed, non-empty, distinct lines, so "a\n a\n\nb" reads as two
            // names.
            PrimaryAction(
                text = tr("Add all (${bulkLines.size})", "সব যোগ করুন (${num(bulkLines.size)})"),
                icon = R.drawable.ic_add,
                onClick = {
                    busy = "bulk"; error = null
                    scope.launch {
                        val ok = runCatching { addNames(bulkLines) }.isSuccess
                        busy = null
                        // After a successful bulk save each line's key joins added, so matching
                        // search rows show a tick, and the pasted text is cleared.
                        if (ok) { added = added + bulkLines.map { ShopStock.key(it) }
                            bulkText = ""; onAdded() }
                        else error = ctx.getString(R.string.dlg_save_failed)
                    }
                },
                modifier = Modifier.fillMaxWidth().testTag("bulk_add"),
                busy = busy == "bulk",
                enabled = bulkLines.isNotEmpty() && busy == null,
            )
        }
    }
}

/// =====================================================================
/// NEW-ITEM FIELDS
/// =====================================================================

@Composable
fun NewItemFields(
    input: NewItemInput,
    onChange: (NewItemInput) -> Unit,
    costRequired: Boolean,
    showNameField: Boolean = true,
) {
    // Holds cost, sale price and an optional name for a new item, reporting every edit as a whole
    // new NewItemInput copy through onChange.
    Column(
        Modifier.testTag("new_item_fields"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (showNameField) {
            OutlinedTextField(
                value = input.name,
                onValueChange = { onChange(input.copy(name = it.take(100))) },
                modifier = Modifier.fillMaxWidth().testTag("new_item_name"),
                label = { Text(tr("Name (optional)", "নাম (ঐচ্ছিক)")) },
                singleLine = true,
            )
        }
        // With costRequired the label gains " *" and, while input.costValue is null, a note asking
        // for the cost.
        NumField(
            input.cost,
            { onChange(input.copy(cost = it)) },
            tr("Cost price (per unit)", "কেনা দাম (প্রতি একক)") + (if (costRequired) " *" else ""),
            "new_item_cost",
            supporting = if (costRequired && input.costValue == null) {
                tr("Needed for a new product", "নতুন পণ্যে দরকার")
            } else {
                null
            },
        )
        // The sale price is never marked as required here.
        NumField(
            input.price,
            { onChange(input.copy(price = it)) },
            tr("Sale price (per unit)", "বিক্রি দাম (প্রতি একক)"),
            "new_item_price",
        )
    }
}

/// Numeric text field.
@Composable
fun NumField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    tag: String,
    modifier: Modifier = Modifier,
    supporting: String? = null,
    decimals: Int = 2,
) {
    // The error flag is recomputed on every recomposition from the text currently shown, so it
    // clears as soon as the text reads as a good number again.
    val bad = ShopStock.bad(ShopStock.readNum(value))
    // The label is kept to one line with an ellipsis because these fields often share a row.
    OutlinedTextField(
        value = value,
        onValueChange = { onChange(ShopStock.numInput(it, decimals)) },
        modifier = modifier.fillMaxWidth().testTag(tag),
        label = { Text(label, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingText = if (supporting != null) {
            { Text(supporting) }
        } else {
            null
        },
        singleLine = true,
        isError = bad,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
}

// Dialog that records a manual stock change for one item.
@Composable
fun StockAdjustDialog(
    item: StockItem,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
    onAdjust: suspend (StockAdjust) -> Unit = { ShopStock.adjust(it) },
) {
    // Plain MutableState holders rather than delegated vars, so the helper functions below can
    // read and write the same state.
    val kind = remember { mutableStateOf(AdjustKind.Audit) }
    val pack = remember { mutableStateOf("") }
    val qty = remember { mutableStateOf("") }
    val reason = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // The server's stock when it moved while the dialog was open; non-null shows the prompt.
    val changed = remember { mutableStateOf<Double?>(null) }
    val scope = rememberCoroutineScope()
    val cs = MaterialTheme.colorScheme
    // Only a write-off asks for a reason and note, and only a write-off needs stock on hand.
    val writeoff = kind.value == AdjustKind.WriteDown
    // n is null when the typed text cannot be read as a number, which blocks both saving and the
    // changed-stock prompt.
    val n = ShopStock.readNum(qty.value)
    // Falls back to 1 when no pack size can be derived, so the typed number counts as is.
    val per = perOf(pack.value, item.unit, item.perStrip, item.perBox) ?: 1
    // Nothing counted to write off.
    val noStock = writeoff && (item.qty ?: 0.0) <= 0.0
    // A count accepts any readable number, zero included; a write-off also needs a positive
    // amount, a non-empty reason and stock above zero; for example a write-off of 3 with no reason
    // is refused.
    val ok = n != null && !n.isNaN() && (!writeoff || (n > 0 && reason.value.isNotEmpty() && !noStock))

    // While a send is running, dismissing by tapping outside or going back is ignored, and the
    // Cancel button is disabled.
    FormDialog(
        item.name,
        { if (!busy.value) onDismiss() },
        { StockAdjustDialog3(item, writeoff, n, per, noStock, cs, kind, pack, qty, reason, note, errorMsg)() },
        { StockAdjustDialog4(ok, n, scope, onAdjust, item, writeoff, onDone, busy, errorMsg, kind, pack, reason, note, changed)() },
        { TextButton(onDismiss, Modifier.heightIn(min = 48.dp), !busy.value) { Text(tr("Cancel", "বাতিল")) } },
    )

    // Copied to a local so the state can be smart-cast to non-null.
    val now = changed.value
    // The prompt appears only after the server reported moved stock and while the typed number
    // still reads; it compares the server's figure with the typed count multiplied by the pack
    // size, so 2 packs of 10 are shown as 20 units.
    if (now != null && n != null) {
        // Dismissing the prompt only clears changed, leaving the dialog open with what was typed.
        AlertDialog(
            onDismissRequest = { changed.value = null },
            confirmButton = {
                StockAdjustDialogConfirm(n, scope, onAdjust, item, writeoff, onDone, now, changed, busy, errorMsg, kind, pack, reason, note)()
            },
            dismissButton = { StockAdjustDialogDismiss(changed)() },
            title = { Text(item.name) },
            text = {
                Text(
                    ShopStock.stockChangedText(
                        stockWords(now, item.unit, item.perStrip, item.perBox),
                        stockWords(n * per, item.unit, item.perStrip, item.perBox),
                    ),
                    Modifier.testTag("adjust_changed"),
                )
            },
        )
    }
}

/**
 * Sends one stock adjustment built from the dialog state, then either finishes through onDone or
 * turns the server's answer into the changed-stock prompt or an error line; busy covers the whole
 * request.
 */
internal fun stockAdjustSend(
    qty: Double?,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    adjust: suspend (StockAdjust) -> Unit,
    item: StockItem,
    writeoff: Boolean,
    kind: MutableState<AdjustKind>,
    pack: MutableState<String>,
    reason: MutableState<String>,
    note: MutableState<String>,
    onDone: () -> Unit,
    changed: MutableState<Double?>,
    seen: Double?,
) {
    // Nothing is launched when the quantity is null, so busy and the error line stay as they were.
    val delta = qty ?: return
    scope.launch {
        // The busy flag is set inside the coroutine, so it comes up only once the launch starts
        // running.
        busy.value = true
        errorMsg.value = null
        // Both outcomes are turned into a Result so that success and failure share the handling
        // below and the busy reset at its end.
        val result = try {
            // The item's id, the kind's key, the quantity and the pack text are always sent.
            adjust(
                StockAdjust(
                    itemId = item.id,
                    kind = kind.value.key,
                    qty = delta,
                    pack = pack.value,
                    // reason and note are only sent with a write-off
                    reason = if (writeoff) reason.value else "",
                    note = if (writeoff) note.value else "",
                    seen = if (writeoff) null else seen,
                )
            )
            // Reaching this line means adjust returned without throwing.
            Result.success(Unit)
        } catch (t: Throwable) {
            // plain cancellation propagates; timeouts are reported like other failures
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            Result.failure(t)
        }
        // onDone runs only after a successful send.
        result.onSuccess { onDone() }
        result.exceptionOrNull()?.let { t ->
            val se = t as? ServerError
            // A failure that is not a ServerError has a null code and falls to the general
            // message.
            when (se?.code) {
                // the stock moved while the dialog was open: keep the server's current
                // quantity, or 0 when it sent none
                "stock_changed" -> changed.value = (
                    (t as ServerError).data?.optDouble("qty").let {
                        if (it == null || it.isNaN()) 0.0 else it
                    }
                )
                "count_first" ->
                    errorMsg.value = ShopStock.countFirstText()
                else -> errorMsg.value = userText(t)
            }
        }
        // Reached after both success and failure, so the dialog's buttons come back in both cases.
        busy.value = false
    }
}

/**
 * Lists every flagged sale with what was sold and what the stock held, each with its own button
 * that reports the flag to onSeen.
 */
@Composable
fun StockFlagsCard(
    flags: List<StockFlag>,
    busyId: String?,
    onSeen: (StockFlag) -> Unit,
) {
    val c = MaterialTheme.colorScheme
    // A half-transparent error container marks the card as needing attention.
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("stock_flags"),
        shape = RoundedCornerShape(12.dp),
        color = c.errorContainer.copy(alpha = 0.5f),
    ) {
        // Each flag: a sale that wanted more than the stock held, with a button to mark it seen.
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(tr("Sold more than the stock showed", "স্টকের চেয়ে বেশি বিক্রি হয়েছে"),
                style = MaterialTheme.typography.titleSmall, color = c.onErrorContainer)
            flags.forEach { f ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each line reads as the name, then the sold and held quantities formatted by
                    // PharmacyBooks.qty.
                    Text(f.name + " \u00b7 " + tr("sold ", "বিক্রি ") + PharmacyBooks.qty(f.wanted) +
                        tr(", had ", ", ছিল ") + PharmacyBooks.qty(f.had),
                        Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                    // While any flag is being marked, busyId is set and every flag's button is
                    // disabled, not only the one in progress.
                    TextButton({ onSeen(f) }, Modifier.testTag("flag_seen"), enabled = busyId == null) {
                        StockFlagSeenContent(busyId, f)(this)
                    }
                }
            }
        }
    }
}

// === STOCK ITEM FORM =====================================================
// Full-screen add/edit dialog around StockItemFormContent.
@Composable
fun StockItemForm(
    start: StockDraft,
    existing: StockItem?,
    onDismiss: () -> Unit,
    onSaved: (StockItem) -> Unit,
    onDeleted: () -> Unit,
    onAdjust: (StockItem) -> Unit,
    onMoves: ((StockItem) -> Unit)? = null,
) {
    // Wraps the form in a full-screen dialog with a back bar and a scrolling body.
    FullScreenDialog(onDismiss, false) {
        Column(
            modifier = Modifier.fillMaxSize().testTagsAsIds(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title comes from the item passed in, so a product saved for the first time still
            // shows "New product" here.
            BackTopBar(existing?.name ?: tr("New product", "নতুন পণ্য"), onBack = onDismiss)
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // onMoves is passed on as onMove; save and delete keep their ShopStock defaults.
                StockItemFormContent(start, existing, onDismiss, onSaved, onDeleted, onAdjust, onMove = onMoves)
            }
        }
    }
}

/** The stock item form: name, unit, pieces in a strip and in a box, opening stock, pack, expiry and
 * batch for a new item, prices, discount, reorder level and barcode. Used both to add a product and
 * to edit one. Just the name is needed - the rest can be filled in later. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun StockItemFormContent(
    start: StockDraft,
    item: StockItem?,
    onDismiss: () -> Unit,
    onSaved: (StockItem) -> Unit,
    onDeleted: () -> Unit,
    /** Opens stock adjustment for this item. */
    onAdjust: (StockItem) -> Unit,
    save: suspend (StockDraft) -> StockItem = { ShopStock.save(it) },
    delete: suspend (String, Boolean) -> Unit = { name, force -> ShopStock.delete(name, force) },
    /** When given, an existing item offers a button that hands it this item, to staff who can count
     * stock. */
    onMove: ((StockItem) -> Unit)? = null,
) {
    // Save and delete both run on this scope, so leaving the form cancels them.
    val scope = rememberCoroutineScope()
    val colors = MaterialTheme.colorScheme
    // The item the form shows; null while the product has not been saved.
    var current by remember { mutableStateOf(item) }
    // Generation of the item the form was opened over.
    var rev by remember { mutableStateOf(start.rev ?: item?.rev) }
    var generic by remember { mutableStateOf(start.generic) }
    var form by remember { mutableStateOf(start.form) }
    var name by remember { mutableStateOf(start.name) }
    // A unit this app does not offer is dropped.
    var unit by remember { mutableStateOf(start.unit.takeIf { it.isEmpty() || it in ShopStock.UNITS } ?: "") }
    // Each number field starts as the draft value run through ShopStock.numStr and then num, so
    // the text shown is what the field will read back.
    var perStrip by remember { mutableStateOf(num(ShopStock.numStr(start.perStrip?.toDouble()))) }
    var perBox by remember { mutableStateOf(num(ShopStock.numStr(start.perBox?.toDouble()))) }
    var qty by remember { mutableStateOf(num(ShopStock.numStr(start.qty))) }
    var pack by remember { mutableStateOf(start.pack) }
    var cost by remember { mutableStateOf(num(ShopStock.numStr(start.cost))) }
    var price by remember { mutableStateOf(num(ShopStock.numStr(start.price))) }
    // A draft without a discount starts on the percentage type.
    var disc by remember { mutableStateOf(start.disc?.type ?: "pct") }
    var discV by remember { mutableStateOf(num(ShopStock.numStr(start.disc?.v))) }
    var lowAt by remember { mutableStateOf(num(ShopStock.numStr(start.lowAt))) }
    // Expiry is prefilled only when the form opens without an item, since only a new item's lot is
    // entered here.
    var expiry by remember { mutableStateOf(if (item == null) start.expiry else null) }
    var batch by remember { mutableStateOf(start.batch) }
    var code by remember { mutableStateOf(start.code ?: "") }
    var saving by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    var confirmDelete by remember { mutableStateOf(false) }
    var heldStock by remember { mutableStateOf<Double?>(null) }
    // A new item has no saved record yet.
    val fresh = current == null
    // Strip size applies only to a plain or piece unit.
    val stripBased = unit == "" || unit == "piece"
    // readCount gives -1 for a number out of range.
    val strip = if (stripBased) readCount(perStrip, 2, 1000) else null
    val box = readCount(perBox, 1, 10000)
    // Either size out of range makes the form invalid.
    val boxsizeBad = strip == -1 || box == -1
    // Only positive sizes are kept, so -1, zero or empty leave stripN and boxN null, and null
    // sizes are what reach perOf and the save.
    val stripN = strip?.takeIf { it > 0 }
    val boxN = box?.takeIf { it > 0 }
    // A pack whose size is not known is not offered.
    val shownPack = if (perOf(pack, unit, stripN, boxN) == null) "" else pack
    // An existing item's stock cannot be edited here, so its quantity is left out of the checks by
    // being null.
    val q = if (fresh) ShopStock.readNum(qty) else null
    val costV = ShopStock.readNum(cost)
    val priceV = ShopStock.readNum(price)
    val disV = ShopStock.readNum(discV)
    val lowV = ShopStock.readNum(lowAt)
    // A blank barcode is allowed; any other text must normalize.
    val barcodeBad = !code.isBlank() && ProductBarcode.normalize(code) == null
    // Bad when any number fails ShopStock.bad, when a percentage discount exceeds 100, or when a
    // pack size is out of range; a flat discount of 150 passes this check.
    val bad = (listOf(q, costV, priceV, disV, lowV).any { ShopStock.bad(it) }) ||
        (disc == "pct" && (disV ?: 0.0) > 100.0) || boxsizeBad
    // Only bad drives the "Check the numbers" note, so a barcode problem alone is shown through
    // BarcodeField's own flag.
    val invalid = bad || barcodeBad

    // A blank, zero or NaN discount means no discount at all, so a type chosen with value 0 is not
    // saved.
    val chosenDisc = disV?.takeIf { !it.isNaN() && it > 0 }?.let { StockDisc(disc, it) }
    // The discounted price is worked out only for valid input and is shown below the discount row.
    val sale = if (invalid) null else ShopStock.afterDisc(priceV, chosenDisc)
    val belowCost = !invalid && ShopStock.belowCost(costV, priceV, chosenDisc)
    // Word for one unit as entered, used in the price labels.
    val eachWord = packWord("", unit, stripN)

    // Returns at once for invalid input; a blank name is stopped only by the Save button being
    // disabled, not inside this function.
    fun submit() {
        if (invalid) return
        saving = true; err = null
        scope.launch {
            try {
                // start.copy keeps any draft field not set below, and every text value is trimmed
                // first.
                val saved = save(start.copy(
                    name = name.trim(),
                    generic = generic.trim(), form = form.trim(),
                    unit = unit, perStrip = stripN, perBox = boxN,
                    qty = if (fresh) q else current?.qty, pack = shownPack,
                    cost = costV, price = priceV,
                    disc = chosenDisc, lowAt = lowV,
                    // Batch and expiry describe the lot of a new item only.
                    batch = if (fresh) batch.trim() else "",
                    expiry = if (fresh) expiry else null,
                    code = code.takeUnless { it.isBlank() }?.let { ProductBarcode.normalize(it) }, rev = rev,
                ))
                // current and rev are updated before onSaved runs, so the caller sees the form
                // already showing the saved item.
                current = saved
                rev = saved.rev
                onSaved(saved)
            } catch (e: Exception) {
                // The exception's message is preferred, with userText as the fallback when it has
                // none.
                err = e.message ?: userText(e)
            } finally {
                // Runs after success and failure alike, which re-enables the buttons.
                saving = false
            }
        }
    }

    Column(
        Modifier.testTag("stock_form"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Generic name and form, when known, show under the name.
        val about = listOf(generic, form).filter { !it.isBlank() }.takeIf { it.isNotEmpty() }
        // Name is the only thing required - the rest can be filled in later.
        OutlinedTextField(
            name, { name = it }, Modifier.fillMaxWidth().testTag("item_name"), label = { Text("Name") },
            supportingText = if (about == null) null else { { Text(about.joinToString(" \u00b7 ")) } },
            singleLine = true,
        )
        // The note sits right under the name because Save needs nothing else.
        SmallNote(tr("Everything below is optional.", "নিচের সব ঐচ্ছিক।"))

        Text(tr("Unit", "একক"), style = MaterialTheme.typography.labelLarge)
        // One chip per offered unit; choosing one other than plain or piece hides the strip field,
        // and its value is then not saved.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            ShopStock.UNITS.forEach { u ->
                FilterChip(selected = unit == u, onClick = { unit = u }, label = { Text(u) })
            }
        }

        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (stripBased) {
                // Counts take no decimals, and the range hint shows only when the value is out of
                // range.
                NumField(perStrip, { perStrip = it },
                    tr("Pieces in a strip", "প্রতি পাতায় কয়টা"), "item_per_strip", Modifier.weight(1f),
                    if (strip == -1) tr("2 to 1000", "২ থেকে ১০০০") else null, 0)
            }
            // The hint falls through three cases: out of range, then strips per box when a strip
            // size is set, else units per box; for example piece with 10 in a strip asks for
            // strips in one box.
            NumField(perBox, { perBox = it }, tr("In a box", "প্রতি বক্সে কয়টা"), "item_per_box", Modifier.weight(1f),
                when {
                    box == -1 -> tr("1 to 10000", "১ থেকে ১০০০০")
                    stripN != null -> tr("strips in one box", "এক বক্সে কয় পাতা")
                    else -> tr("$eachWord in one box", "এক বক্সে কয়টা $eachWord")
                }, 0)
        }

        // Read from current, so this switches from the new-item layout to the existing one right
        // after the first save.
        val existing = current
        if (existing == null) {
            // Opening stock and its lot are entered only for a new item.
            NumField(qty, { qty = it },
                "${tr("Opening stock", "শুরুর স্টক")} (${packWord(shownPack, unit, stripN)})", "item_qty")
            // Choosing a pack sets pack, which shownPack keeps only while perOf knows that pack's
            // size.
            PackChips(shownPack, unit, stripN, boxN, { pack = it }, "item_pack")
            // When one pack holds more than one, also state the opening stock in pieces.
            val eachPer = perOf(shownPack, unit, stripN, boxN) ?: 1
            // For example, when perOf gives 10 for the chosen pack, an opening stock of 3 also
            // shows stockWords of 30.
            if (q != null && !q.isNaN() && eachPer > 1) {
                SmallNote(tr("= ", "= ") + stockWords(q * eachPer, unit, stripN, boxN))
            }
            // Expiry and batch are kept only for a new item, since submit clears both for an
            // existing one.
            MonthYearField(expiry, { expiry = it }, tr("Expiry (month/year)", "মেয়াদ (মাস/বছর)"), "item_expiry")
            OutlinedTextField(batch, { batch = it }, Modifier.fillMaxWidth().testTag("item_batch"),
                label = { Text("Batch") }, singleLine = true)
        } else {
            // An existing item's stock is shown here, not edited.
            Row(Modifier.testTag("item_stock"), verticalAlignment = Alignment.CenterVertically) {
                // An item whose quantity is null shows as not counted rather than zero.
                val here = existing.qty?.let { stockWords(it, unit, stripN, boxN) }
                    ?: tr("not counted", "গোনা নেই")
                Text("${tr("Stock: ", "স্টক: ")}$here", Modifier.weight(1f), fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge)
            }
            SmallNote(tr("Stock changes only by counting, write-off, purchase or sale.",
                "স্টক বদলায় শুধু গুনে, নষ্ট/বাদে, কেনায় বা বিক্রিতে।"))
            // Lots are listed only to staff allowed to count stock.
            if (StaffSession.can("count")) {
                ItemLotsSection(existing)
            }
        }

        // Cost is shown only to staff with access to the accounts.
        if (StaffSession.can("accounts")) {
            // Cost allows four decimals, while the other price fields keep the default of two.
            NumField(cost, { cost = it }, tr("Cost price (per $eachWord)", "কেনা দাম (প্রতি $eachWord)"),
                "item_cost", decimals = 4)
        }
        NumField(price, { price = it }, tr("Sale price / MRP (per $eachWord)", "বিক্রি দাম / MRP (প্রতি $eachWord)"),
            "item_price")

        Text(tr("Discount", "ছাড়"), style = MaterialTheme.typography.labelLarge)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Picks the discount type; the percentage type is the only one capped at 100.
            SingleChoiceSegmentedButtonRow(Modifier.width(132.dp)) {
                SegmentedButton(disc == "pct", { disc = "pct" }, SegmentedButtonDefaults.itemShape(0, 2)) { Text("%") }
                SegmentedButton(disc == "flat", { disc = "flat" }, SegmentedButtonDefaults.itemShape(1, 2)) { Text(tr("Flat", "ফ্ল্যাট")) }
            }
            // A plain text field rather than NumField, so input is not filtered by numInput,
            // though its value is still checked through readNum in bad.
            OutlinedTextField(
                discV, { discV = it }, Modifier.weight(1f).testTag("item_disc"),
                placeholder = { Text("0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
        }
        // Shown only when the input is valid and a positive discount is set.
        if (sale != null && chosenDisc != null) {
            Text(tr("Sells at ", "বিক্রি হবে ") + PharmacyBooks.taka(sale), color = colors.primary,
                style = MaterialTheme.typography.bodyMedium)
        }

        NumField(lowAt, { lowAt = it }, tr("Reorder at ($eachWord)", "কত থাকলে আবার আনবেন ($eachWord)"), "item_low")
        BarcodeField(code, { code = it }, barcodeBad)
        // The warning shows only for valid input, when ShopStock.belowCost reports that the price
        // after discount is under cost.
        if (belowCost) Text(tr("Sells below cost", "কেনা দামের চেয়ে কমে বিক্রি হবে"),
            Modifier.testTag("item_below"), color = colors.error, style = MaterialTheme.typography.bodyMedium)
        if (bad) Text(tr("Check the numbers", "সংখ্যাগুলো দেখে নিন"), color = colors.error,
            style = MaterialTheme.typography.bodySmall)
        ErrorText(err)

        // Save needs a non-blank name and valid input, and shows the busy state while saving.
        PrimaryAction(tr("Save", "সেভ করুন"), R.drawable.ic_check_circle, { submit() },
            modifier = Modifier.fillMaxWidth().testTag("item_save"), busy = saving, enabled = name.isNotBlank() && !invalid)
        // Disabled while saving so the form cannot close mid-request.
        OutlinedButton(onDismiss, Modifier.fillMaxWidth().heightIn(min = 48.dp), enabled = !saving) {
            Text("Cancel")
        }
        if (existing != null) {
            HorizontalDivider(Modifier.padding(vertical = 4.dp))
            // Adjust and Moves both need count permission; Moves also needs a handler from the
            // caller.
            val canCount = StaffSession.can("count")
            if (canCount) {
                OutlinedButton(onClick = { onAdjust(existing) },
                    Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("item_adjust"), enabled = !saving) {
                    Text("Adjust")
                }
            }
            if (onMove != null && canCount) {
                OutlinedButton(onClick = { onMove(existing) },
                    Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("item_moves"), enabled = !saving) {
                    Text("Moves")
                }
            }
            // Delete only opens the confirmation; nothing is removed until that dialog is
            // confirmed.
            TextButton(onClick = { confirmDelete = true },
                Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("item_delete"), enabled = !saving) {
                Text("Delete", color = colors.error)
            }
        }
    }

    val shown = current
    // Needs a saved item, so a product that has not been saved yet has nothing to delete.
    if (confirmDelete && shown != null) {
        // Tells delete that the item still holds stock.
        val hasStock = (shown.qty ?: 0.0) > 0.0
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton({
                    // The confirmation closes before the request runs, and saving disables the
                    // form's buttons meanwhile.
                    confirmDelete = false
                    saving = true; err = null
                    scope.launch {
                        try {
                            // hasStock is passed as the second argument, so an item still holding
                            // stock is deleted with that flag set.
                            delete(shown.name, hasStock)
                            // onDeleted runs only after delete returns without throwing.
                            onDeleted()
                        } catch (e: Exception) {
                            err = e.message
                        } finally {
                            // Cleared after success and failure alike.
                            saving = false
                        }
                    }
                }) { Text("Delete", color = colors.error) }
            },
            dismissButton = { TextButton({ confirmDelete = false }) { Text("Cancel") } },
            title = { Text("Delete") },
            text = { Text(shown.name + "\n" + (if (hasStock) ShopStock.deleteStockText(shown.words) + "\n" else "") +
                tr("Past sales and purchases stay in the accounts.",
                    "আগের বিক্রি আর কেনা হিসাবে থেকে যাবে।")) },
        )
    }

    // Shown while heldStock holds a quantity, which the dialog states in words using the item's
    // own unit and pack sizes.
    val left = heldStock
    if (left != null && shown != null) {
        // Confirming here deletes with the flag fixed to true, whatever the stock.
        AlertDialog(
            onDismissRequest = { heldStock = null },
            confirmButton = {
                TextButton({
                    heldStock = null
                    saving = true; err = null
                    scope.launch {
                        try {
                            // Always passes true, since this dialog exists to delete an item known
                            // to hold stock.
                            delete(shown.name, true)
                            onDeleted()
                        } catch (e: Exception) {
                            err = e.message
                        } finally {
                            saving = false
                        }
                    }
                }) { Text("Delete", color = colors.error) }
            },
            dismissButton = { TextButton({ heldStock = null }) { Text("Cancel") } },
            title = { Text("Delete") },
            text = { Text(ShopStock.deleteStockText(stockWords(left, shown.unit, shown.perStrip, shown.perBox)),
                Modifier.testTag("item_has_stock")) },
        )
    }
}

@Composable
internal fun StockItemRow(
    i: StockItem,
    busy: Boolean,
    onToggle: (StockItem) -> Unit,
    onEdit: (() -> Unit)?,
    onAdjust: () -> Unit,
    onMoves: (() -> Unit)? = null,
    onSend: (() -> Unit)? = null,
) {
    // One card per stock item: name and status tags, a detail line, stock, discount and expiry
    // lines, then its action buttons.
    val cs = MaterialTheme.colorScheme
    // The card is clickable only when onEdit is given, and an item out of stock gets a darker
    // container colour.
    Surface(onClick = onEdit ?: {}, modifier = Modifier.fillMaxWidth().testTag("stock_row"), enabled = onEdit != null, shape = RoundedCornerShape(12.dp),
        color = if (i.inStock) cs.surfaceContainerLow else cs.surfaceContainerHighest) {
        Column(Modifier.padding(start = 12.dp, top = 10.dp, end = 8.dp, bottom = 4.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // The name, then what needs attention: not in stock, low, expiry.
                Text(i.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                // Each tag is added only when its condition holds, so a card may show none of
                // them.
                if (!i.inStock) Tag(tr("Not in stock", "স্টকে নেই"), cs.surfaceVariant, cs.onSurfaceVariant)
                if (i.low) Tag(tr("Low", "কম"), cs.errorContainer, cs.onErrorContainer)
                ExpiryTag(i)
            }
            // Details join whichever of generic name, form and barcode are non-blank, on one line
            // cut with an ellipsis.
            if (i.generic.isNotBlank() || i.form.isNotBlank() || i.code != null) {
                val details = listOf(i.generic, i.form, i.code ?: "").filter { it.isNotBlank() }.joinToString(" \u00b7 ")
                Text(details, style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant, maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis)
            }
            // The stock line comes from ShopStock.cardLine and is skipped when blank.
            ShopStock.cardLine(i).takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            // A discounted item shows the discount and then the sale price, or a dash when no sale
            // price is known.
            i.disc?.let { d ->
                Text(
                    tr("Disc ", "\u099b\u09be\u09a1\u09bc ") + ShopStock.discText(d) + " \u2192 " + (i.salePrice?.let { PharmacyBooks.taka(it.toDouble()) } ?: "\u2014"),
                    style = MaterialTheme.typography.bodySmall, color = cs.primary,
                )
            }
            // Expired items use the error colour, items near expiry the second colour from
            // nearExpiryColors, and all others a muted colour.
            if (i.expiry != null) {
                val c = when {
                    i.expired -> cs.error
                    i.nearExpiry -> nearExpiryColors().second
                    else -> cs.onSurfaceVariant
                }
                Text(tr("Expiry ", "\u09ae\u09c7\u09af\u09bc\u09be\u09a6 ") + ShopStock.expiryLine(i), style = MaterialTheme.typography.bodySmall, color = c,
                    fontWeight = if (i.expiringSoon) FontWeight.SemiBold else null)
                // Lapsed stock: tell the user to write it off from the Expiring tab.
                if (i.expired || i.expiredQty > 0) {
                    // When only part of the stock has lapsed, the lapsed amount is stated in words
                    // before the instruction; a fully expired item gets the instruction alone.
                    val left = if (!i.expired) LotText.expiredPart(stockWords(i.expiredQty, i.unit, i.perStrip, i.perBox)) + " \u2014 " else ""
                    Text(left + tr("write it off from \"Expiring\"", "\"\u09ae\u09c7\u09af\u09bc\u09be\u09a6 \u09b6\u09c7\u09b7\u09c7\u09b0 \u09aa\u09a5\u09c7\" \u09a5\u09c7\u0995\u09c7 \u09ac\u09be\u09a6 \u09a6\u09bf\u09a8"),
                        style = MaterialTheme.typography.bodySmall, color = cs.error, modifier = Modifier.testTag("stock_expired_note"))
                }
            }
            // Edit, Moves and Send appear only when their handlers are given; Count and the stock
            // toggle are always shown.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                onEdit?.let { TextButton(it, Modifier.testTag("stock_edit")) { Text(tr("Edit", "বদলান")) } }
                TextButton(onAdjust, Modifier.testTag("stock_adjust")) { Text(tr("Count / write off", "গুনুন / বাদ দিন")) }
                onMoves?.let { TextButton(it, Modifier.testTag("stock_moves")) { Text(tr("Moves", "আসা-যাওয়া")) } }
                onSend?.let { TextButton(it, Modifier.testTag("stock_send")) { Text(LotText.sendShort()) } }
                // The toggle is disabled while busy, and its label names the opposite of the
                // current in-stock state.
                TextButton({ onToggle(i) }, Modifier.testTag("stock_toggle"), enabled = !busy) {
                    ButtonContent(busy, if (i.inStock) tr("Mark not in stock", "স্টকে নেই করুন") else tr("Mark in stock", "স্টকে আছে করুন"))
                }
            }
        }
    }
}

/*
 * Holds one sale bill as remembered Compose state and rebuilds every derived value from it on each
 * recomposition: parsed rates, expiry questions, stock problems, totals, the paid check and
 * whether the sale can be submitted. Two effects run beside the UI. One checks whether the
 * catalogue has any items, and the other turns the search query into at most six options. Both are
 * keyed on the OfflineNav change counter. Picking, scanning or typing adds lines through add(), or
 * through the free-line action. Saving passes the lines and rates to store.addSale and clears the
 * bill only when that call returns. The private helpers at the end judge each stock line against
 * every line on the bill for the same item.
 */
package com.garreto.blood.shop.offline

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.invoice.InvoiceMath
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.invoice.MoneyField
import com.garreto.blood.invoice.PaidNowFields
import com.garreto.blood.shop.barcode.ScanBarcodeButton
import com.garreto.blood.shop.stock.LotText
import com.garreto.blood.shop.stock.PackChips
import com.garreto.blood.shop.stock.expiredAsks
import com.garreto.blood.work.PrimaryAction
import com.garreto.blood.work.latinDigits
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

// Sell-now panel: search or scan items, adjust qty and rate, pick the stock mode,
// see the total and the payment, then record the sale.
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun OfflineSalePanel(store: OfflineStore) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scheme = MaterialTheme.colorScheme
    // Computed once when the panel enters composition and reused for all expiry checks while it
    // stays composed.
    val today = remember { OfflineRules.day(System.currentTimeMillis()) }
    // Read on every recomposition. When it is false, new lines get "stock" mode, no line gets a
    // stock problem, and the mode chips are hidden.
    val gate = featureOn("stock_mode")
    var query by remember { mutableStateOf("") }
    var options by remember { mutableStateOf<List<OffItem>>(emptyList()) }
    // Starts true, so until the first catalogue check finishes, defaultMode falls back to the
    // remembered mode rather than "nostock".
    var catalogOn by remember { mutableStateOf(true) }
    var lines by remember { mutableStateOf<List<SaleDraft>>(emptyList()) }
    var discount by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var paid by remember { mutableStateOf("") }
    var payMode by remember { mutableStateOf("cash") }
    var payRef by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Reading intValue subscribes this composable to the counter; both effects below are keyed on
    // it, so a change reruns the catalogue check and the current search.
    val refresh = OfflineNav.changed.intValue

    // With an empty catalogue new lines default to no-stock.
    fun defaultMode(): String {
        if (!catalogOn) return "nostock"
        // The mode saved by the last user chip tap; "stock" when nothing has been saved yet.
        return SaleModeMemory.get(context) ?: "stock"
    }

    // Picking an item already on the bill (same item, no pack) adds one to its qty.
    fun add(o: OffItem) {
        // Only an unpacked line matches, so once a line has a pack chosen, picking the item again
        // appends a fresh unpacked line. For example, item 7 at qty 2 with no pack becomes qty 3.
        val at = lines.indexOfFirst { it.itemId == o.id && it.pack.isEmpty() }
        lines = if (at >= 0) {
            // The list is copied and reassigned rather than edited in place, so the state holder
            // sees a new value and recomposes; every line edit below follows this pattern.
            lines.toMutableList().also { it[at] = it[at].copy(qty = 1 + it[at].qty) }
        } else {
            // The rate text is filled from the item price only when that price is positive;
            // otherwise it is left blank for the user to type, and ratesOk depends on that text.
            lines + SaleDraft(
                itemId = o.id, name = o.name, qty = 1.0,
                price = if (o.price > 0.0) InvoiceText.qty(o.price, false) else "",
                stock = o.stock, unit = o.unit,
                mode = if (gate) defaultMode() else "stock",
                expiry = o.expiry, counted = o.counted, perStrip = o.perStrip, perBox = o.perBox,
                base = o.price, lots = o.lots
            )
        }
        // Clearing the query makes the search effect empty the options, which closes the pick
        // list.
        query = ""
    }

    // keep decides whether the chosen mode becomes the default for later lines; the chips pass
    // true, while the sell-without-stock actions pass false so a one-off choice does not change
    // the default.
    fun setMode(i: Int, mode: String, keep: Boolean = true) {
        lines = lines.toMutableList().also { it[i] = it[i].copy(mode = mode) }
        if (keep) SaleModeMemory.put(context, mode)
    }

    // A pack switch reprices the line from the item's base rate when it has one.
    fun setPack(i: Int, pack: String) {
        val list = lines.toMutableList()
        val d = list[i]
        val packed = d.copy(pack = pack)
        // per is read from the copy that already carries the new pack. With base 2.5 and per 10
        // the rate becomes 25.0, rounded by r2 before formatting. A line with no base keeps its
        // typed rate.
        list[i] = if (d.base > 0.0) {
            packed.copy(price = InvoiceText.qty(OffMoney.r2(d.base * packed.per), false))
        } else packed
        lines = list
    }

    LaunchedEffect(refresh) {
        // A failed lookup leaves catalogOn true, so new lines do not silently default to no-stock.
        catalogOn = try {
            store.items("").isNotEmpty()
        } catch (e: Throwable) {
            // Ordinary coroutine cancellation is rethrown so the effect can stop. A timeout is a
            // subclass of that cancellation but is treated here as an ordinary failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            true
        }
    }

    // Each change of query cancels the running search and starts a new one, so only the latest
    // text sets options.
    LaunchedEffect(query, refresh) {
        if (query.isBlank()) {
            options = emptyList()
            return@LaunchedEffect
        }
        val found = try {
            store.items(query)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            emptyList()
        }
        // At most six matches are offered; a failed search shows none.
        options = found.take(6)
    }

    // rates, asks and stockProblems are parallel to lines, index for index, and the save passes
    // rates alongside lines in the same order.
    val rates = lines.map { InvoiceMath.parse(it.price) }
    val asks = lines.map { expiredAsk(it, lines, today) }
    val stockProblems = lines.map { if (gate) lineProblem(it, lines) else null }
    // Needs at least one line, and every rate must parse to a value of zero or more; a blank or
    // unreadable rate blocks the totals.
    val ratesOk = lines.isNotEmpty() && rates.all { it != null && it >= 0.0 }
    // A negative or unreadable discount counts as zero in the totals; canSubmit rejects it
    // separately.
    val disc = InvoiceMath.parse(discount)?.takeIf { it > 0.0 } ?: 0.0
    // When any rate is bad, no totals are computed and the subtotal and total read as 0.
    val t = if (ratesOk) {
        OffMoney.totals(
            lines.mapIndexed { i, d -> OffMoney.line(d.name, d.qty, rates[i] ?: 0.0) },
            disc, emptyList(), emptyList()
        )
    } else null
    val subtotal = t?.subtotal ?: 0.0
    val total = t?.total ?: 0.0
    val paidValue = InvoiceMath.parse(paid)
    // Blank paid is accepted. Otherwise it must parse to a value between 0 and the total plus
    // 0.004: with a total of 100.0, a paid of 100.003 passes and 100.01 fails.
    val paidOk = paid.isBlank() || (paidValue != null && paidValue >= 0.0 && paidValue <= total + 0.004)
    // Submitting needs good rates, no stock problem, no open expiry question, a discount that is
    // blank or parses within 0..subtotal (an unreadable one maps to -1 and fails), and an
    // acceptable paid amount.
    val canSubmit = ratesOk && stockProblems.all { it == null } &&
        asks.all { it == null } &&
        (discount.isBlank() || ((InvoiceMath.parse(discount) ?: -1.0) in 0.0..subtotal)) && paidOk

    Column(modifier = Modifier.testTag("offline_sale"), horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Search text is cut to 40 characters before it reaches the query state.
            OutlinedTextField(
                value = query, onValueChange = { query = it.take(40) }, singleLine = true,
                label = { Text(tr("Search item", "পণ্য খুঁজুন")) },
                leadingIcon = { Icon(painterResource(R.drawable.ic_search), contentDescription = null) },
                modifier = Modifier.weight(1f).testTag("offline_sale_search")
            )
            // A scanned code adds the matching item; an unknown code goes into the search box.
            ScanBarcodeButton({ code ->
                scope.launch {
                    // The lookup searches by the code, then keeps only an exact code match. A
                    // lookup failure is treated as no match, so the code lands in the search box.
                    val m = try {
                        store.items(code).firstOrNull { it.code == code }
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        null
                    }
                    if (m != null) add(m) else query = code
                }
            })
        }
        // Each option row adds one unit of that item through add() when tapped.
        options.forEach { o ->
            Surface(
                onClick = { add(o) },
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("offline_sale_pick"),
                shape = RoundedCornerShape(10.dp), color = scheme.surfaceContainerHigh
            ) {
                Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(o.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold,
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // Stock is shown only for counted items and turns to the error colour at
                        // zero or below.
                        if (o.counted) Text(
                            tr("In stock: ", "স্টকে: ") + o.words(),
                            style = MaterialTheme.typography.bodySmall,
                            color = if (o.stock <= 0.0) scheme.error else scheme.onSurfaceVariant
                        )
                    }
                    Text(if (o.price > 0.0) InvoiceText.money(o.price, isBangla())
                        else tr("No price", "দাম নেই"), style = MaterialTheme.typography.bodyMedium)
                    Text(tr("Add", "যোগ"), style = MaterialTheme.typography.labelLarge, color = scheme.primary)
                }
            }
        }
        // Whatever was typed can go on the bill as a free no-stock line.
        if (query.isNotBlank()) {
            SmallAction(
                tr("Add \"${query.trim()}\" (not in list)", "\"${query.trim()}\" যোগ করুন (তালিকায় নেই)"),
                R.drawable.ic_add,
                {
                    // A free line has no item id, stock or rate, and starts as "nostock". Because
                    // it has no id, it gets no pack chips and no mode chips, and it never merges
                    // with catalogue lines.
                    lines = lines + SaleDraft(
                        itemId = null, name = query.trim(), qty = 1.0, price = "", stock = null, mode = "nostock"
                    )
                    query = ""
                },
                Modifier.testTag("offline_sale_free")
            )
        }
        lines.forEachIndexed { i, d ->
            if (i == 0) HorizontalDivider()
            Column(modifier = Modifier.fillMaxWidth().testTag("offline_sale_line"),
                horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(d.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
                // Only catalogue items have packs to switch.
                if (d.itemId != null) PackChips(
                    d.pack, d.unit, d.perStrip, d.perBox,
                    { setPack(i, it) }, "offline_pack"
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // At qty 1 the minus removes the line.
                    TextButton(onClick = {
                        lines = if (d.qty <= 1.0) lines.filterIndexed { j, _ -> j != i }
                        else lines.toMutableList().also { it[i] = d.copy(qty = d.qty - 1) }
                    }, modifier = Modifier.heightIn(min = 48.dp)) { Text("-") }
                    Text(InvoiceText.qty(d.qty, isBangla()),
                        style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    TextButton(onClick = {
                        lines = lines.toMutableList().also { it[i] = d.copy(qty = d.qty + 1) }
                    }, modifier = Modifier.heightIn(min = 48.dp)) { Text("+") }
                    OutlinedTextField(
                        value = d.price,
                        onValueChange = { value ->
                            lines = lines.toMutableList().also {
                                // Typed rate text is cut to 9 characters and then passed through
                                // InvoiceText.places before it is stored.
                                it[i] = d.copy(price = InvoiceText.places(value.take(9)))
                            }
                        },
                        label = { Text(tr("Rate", "দর")) }, singleLine = true,
                        isError = (InvoiceMath.parse(d.price) ?: -1.0) < 0.0,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        modifier = Modifier.weight(1f)
                    )
                }
                // Stock mode is a gated feature; ad-hoc lines have no item id.
                if (gate && d.itemId != null) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        FilterChip(
                            selected = d.mode == "stock", onClick = { setMode(i, "stock") },
                            label = { Text("Stock") }, modifier = Modifier.heightIn(min = 48.dp).testTag("offline_mode_stock")
                        )
                        FilterChip(
                            selected = d.mode == "nostock", onClick = { setMode(i, "nostock") },
                            label = { Text("No stock") }, modifier = Modifier.heightIn(min = 48.dp).testTag("offline_mode_nostock")
                        )
                    }
                }
                // getOrNull keeps the lookup within bounds if the index runs past the derived
                // lists.
                val problem = stockProblems.getOrNull(i)
                val expired = asks.getOrNull(i)
                // Only the first matching branch shows: the expiry question, then the stock
                // shortage, then the expired-accepted mark, then the gate-off note, then the
                // no-stock note, then near expiry.
                when {
                    expired != null -> {
                        Text(LotText.expiredAsk(d.words(expired)), style = MaterialTheme.typography.bodySmall,
                            color = scheme.error, modifier = Modifier.testTag("offline_stock_problem"))
                        // Sell anyway sets expiredOk, after which expiredAsk returns null for the
                        // line. The no-stock route appears only when the stock feature is on.
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            SmallAction(
                                tr("Sell anyway", "তবু বিক্রি করুন"), R.drawable.ic_check_circle,
                                { lines = lines.toMutableList().also { it[i] = d.copy(expiredOk = true) } },
                                Modifier.heightIn(min = 48.dp)
                            )
                            if (gate) SmallAction(
                                OfflineText.sellNoStock(), R.drawable.ic_check_circle,
                                { setMode(i, "nostock", false) },
                                Modifier.heightIn(min = 48.dp)
                            )
                        }
                    }
                    problem != null -> {
                        Text(problem, style = MaterialTheme.typography.bodySmall,
                            color = scheme.error, modifier = Modifier.testTag("offline_stock_problem"))
                        // Switching to "nostock" clears the problem, because lineProblem passes
                        // every non-stock line.
                        SmallAction(
                            OfflineText.sellNoStock(), R.drawable.ic_check_circle,
                            { setMode(i, "nostock", false) },
                            Modifier.heightIn(min = 48.dp).testTag("offline_sell_nostock"), true
                        )
                    }
                    // The save carries the owner's call, so show it again.
                    d.expiredOk && d.mode == "stock" && d.itemId != null -> Text(
                        LotText.marked(), style = MaterialTheme.typography.bodySmall,
                        color = scheme.error, modifier = Modifier.testTag("offline_expired_marked")
                    )
                    // Without the stock feature nothing is blocked; short stock only gets a note.
                    !gate -> {
                        // Stock is compared in base units. With 5 in stock and a qty of 1 at per
                        // 10, 10 is more than 5, so the note shows. Items that are not counted
                        // never show the note.
                        val uncounted = d.itemId == null || (d.counted && (d.stock ?: 0.0) < d.qty * d.per)
                        if (uncounted) Text(tr("Not in stock — will still be sold", "স্টকে নেই — তবু বিক্রি হবে"),
                            style = MaterialTheme.typography.bodySmall, color = scheme.tertiary,
                            modifier = Modifier.testTag("offline_stock_note"))
                    }
                    d.mode == "nostock" -> Text("${OfflineText.noStock()} — ${OfflineText.noStockNote()}",
                        style = MaterialTheme.typography.bodySmall, color = scheme.tertiary,
                        modifier = Modifier.testTag("offline_stock_note"))
                    // Near expiry only tints the line; it does not block canSubmit.
                    OfflineRules.nearExpiry(d.expiry, today) -> Text(
                        OfflineText.nearExpiry(), style = MaterialTheme.typography.bodySmall,
                        color = Color(0xFFB26A00)
                    )
                }
                // The 1 dp spacer and the weighted box push the line amount to the right edge.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Spacer1()
                    Box(modifier = Modifier.weight(1f))
                    // The amount shows only when the rate parses to zero or more, and is computed
                    // by the same OffMoney.line used for the totals.
                    InvoiceMath.parse(d.price)?.takeIf { it >= 0.0 }?.let {
                        Text(InvoiceText.money(
                            OffMoney.line(d.name, d.qty, it).amount, isBangla()),
                            style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
        // Discount, payment, note and phone are shown only once the bill has at least one line.
        if (lines.isNotEmpty()) {
            HorizontalDivider()
            MoneyField(
                discount, { discount = it },
                tr("Discount on the bill (৳, optional)", "বিলে ছাড় (৳, ঐচ্ছিক)")
            )
            Text(tr("Total: ", "মোট: ") + InvoiceText.money(total, isBangla()),
                style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold,
                modifier = Modifier.testTag("offline_sale_total"))
            // PaidNowFields gets the current total along with the paid, mode and reference values
            // and their setters.
            PaidNowFields(
                total, paid, { paid = it }, payMode, { payMode = it }, payRef, { payRef = it })
            OutlinedTextField(value = note, onValueChange = { note = it.take(60) }, singleLine = true,
                label = { Text(tr("Note (optional)", "নোট (ঐচ্ছিক)")) }, modifier = Modifier.fillMaxWidth())
            // Phone keeps only digits and '+', at most 14 characters.
            OutlinedTextField(
                value = phone,
                onValueChange = { v -> phone = latinDigits(v).filter { c -> c.isDigit() || c == '+' }.toString().take(14) },
                singleLine = true,
                label = { Text(tr("Phone (optional)", "ফোন (ঐচ্ছিক)")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth()
            )
        }
        ErrorText(error)
        // The button takes busy and canSubmit, so it reflects both an ongoing save and the
        // validation above.
        PrimaryAction(
            tr("Record sale & give receipt", "বিক্রি লিখুন ও রসিদ দিন"),
            R.drawable.ic_payments,
            {
                scope.launch {
                    // The previous error is cleared as each save starts.
                    busy = true; error = null
                    // A failed save shows its message instead of leaving the button busy.
                    try {
                        // disc is already clamped to zero or more, and a blank paid is sent as
                        // null rather than 0.
                        store.addSale(
                            drafts = lines, rates = rates, note = note, phone = phone,
                            discount = disc, paid = if (paid.isBlank()) null else paidValue,
                            payMode = payMode, payRef = payRef
                        )
                        // The bill is cleared only after addSale returns. The search query and the
                        // pay fields' validity are not touched; on failure every field keeps its
                        // value for another try.
                        lines = emptyList()
                        discount = ""
                        paid = ""
                        payMode = "cash"
                        payRef = ""
                        note = ""
                        phone = ""
                    } catch (e: Exception) {
                        error = e.message ?: tr("Could not save the sale", "বিক্রি লেখা যায়নি")
                    }
                    // Reached after both a successful save and a caught Exception.
                    busy = false
                }
            },
            Modifier.fillMaxWidth().testTag("offline_sale_submit"),
            busy,
            canSubmit
        )
    }

}

// Expired units the owner must decide on before this stock line can be sold; null when none.
private fun expiredAsk(d: SaleDraft, lines: List<SaleDraft>, today: String): Double? {
    // Only catalogue lines in "stock" mode that the owner has not already accepted can raise the
    // question.
    if (d.itemId != null && d.mode == "stock" && !d.expiredOk) {
        val stock = d.stock ?: 0.0
        val expiredUnits = OfflineRules.expiredUnits(d.lots, stock, today)
        // With no lot breakdown, the item's single expiry date decides: once it has passed, all
        // stock (clamped at zero) is asked about.
        if (expiredUnits == null) {
            if (OfflineRules.expired(d.expiry, today)) {
                return stock.coerceAtLeast(0.0)
            }
            return null
        }
        // With lot data, only counted items ask, and only when expiredAsks agrees for the stock,
        // the expired units and the quantity wanted across the bill. The result is stock minus
        // expired units, clamped: with 10 in stock and 4 expired units it is 6.
        if (d.counted && expiredAsks(stock, expiredUnits, wanted(d, lines))) {
            return (stock.coerceAtLeast(0.0) - expiredUnits).coerceAtLeast(0.0)
        }
    }
    return null
}

// Why a stock line can't be sold as is; null when it can.
private fun lineProblem(d: SaleDraft, lines: List<SaleDraft>): String? {
    // Lines not in "stock" mode are never blocked.
    if (d.mode != "stock") return null
    if (d.itemId == null) return OfflineText.notInStock()
    // Items that are not counted have no stock total to check, so they always pass.
    if (!d.counted) return null
    val have = (d.stock ?: 0.0).coerceAtLeast(0.0)
    // Compares what every stock line for this item wants against the stock, clamped at zero, with
    // a 1e-9 margin. Two lines, qty 3 at per 1 and qty 1 at per 10, want 13; with 12 in stock both
    // lines report the shortage.
    if (wanted(d, lines) > 1e-9 + have) {
        return OfflineText.stockHas(d.name, have, d.unit, d.perStrip, d.perBox)
    }
    return null
}

// Base units of this item asked for by all stock lines on the bill.
private fun wanted(d: SaleDraft, lines: List<SaleDraft>): Double =
    lines.filter { it.itemId == d.itemId && it.mode == "stock" }.sumOf { it.qty * it.per }

@Composable
private fun Spacer1() {
    // A fixed 1 dp box used as the leading element in the line-amount row.
    Box(modifier = Modifier.width(1.dp))
}

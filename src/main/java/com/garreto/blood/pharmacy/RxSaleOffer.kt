/*
 * Runs the sale offer shown after dispensing. On entry it fetches a preview for the code and time,
 * closes at once if the sale is already recorded, and otherwise seeds a stock mode for each line
 * and shows the card. Per-line maps of typed prices, modes and server problems, plus the set of
 * accepted expired lines, are all keyed by line index i. The card content edits them, and record
 * reads them when it calls PharmacyBooks.rxRecord. rxAsks uses the same maps to decide whether a
 * line still needs the expired-stock confirmation that RxExpiredAsk shows.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.invOn
import com.garreto.blood.shop.sale.CounterSale
import com.garreto.blood.shop.sale.PosProblem
import com.garreto.blood.shop.sale.SaleStockRule
import com.garreto.blood.shop.stock.expiredAsks
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * After a prescription is dispensed: offers to add it to the shop's sales. The server previews the
 * sale; each line can draw on stock or not, a line without a price takes a typed one, and an
 * expired stock line must be accepted before the sale is recorded.
 */
@Composable
fun RxSaleOffer(code: String, at: Long, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val cs = MaterialTheme.colorScheme
    // When stock mode is off, no modes are sent on record and rxAsks always returns false.
    val stockMode = invOn("stock_mode")
    val preview = remember { mutableStateOf<RxSalePreview?>(null) }
    val prices = remember { mutableStateOf<Map<Int, String>>(emptyMap()) }
    val modes = remember { mutableStateOf<Map<Int, String>>(emptyMap()) }
    val problems = remember { mutableStateOf<Map<Int, PosProblem>>(emptyMap()) }
    // Starts from the mode saved last time and is saved again after a successful record.
    val chosen = remember { mutableStateOf(SaleStockRule.lastMode(ctx)) }
    val expiredOk = remember { mutableStateOf<Set<Int>>(emptySet()) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // Keyed on code and at, so a new prescription or time fetches a new preview.
    LaunchedEffect(code, at) {
        try {
            val p = PharmacyBooks.rxPreview(code, at)
            // A sale already recorded is not offered again.
            if (p.recorded) onClose() else {
                // A line with no itemId is forced to NOSTOCK; every other line takes the chosen
                // mode, so lines {0: item, 1: no item} become {0: chosen, 1: NOSTOCK}.
                modes.value = p.lines.associate { it.i to if (it.itemId == null) SaleStockRule.NOSTOCK else chosen.value }
                preview.value = p
            }
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
        }
    }
    val p = preview.value
    // Until a preview arrives, or when fetching it failed, only the error text is drawn.
    if (p == null) {
        ErrorText(errorMsg.value)
        return
    }
    val record = {
        scope.launch {
            busy.value = true
            errorMsg.value = null
            try {
                // Typed prices are parsed with CounterSale.read, and null or NaN results are
                // dropped, so {0:"12.5", 1:"abc"} sends only {0: 12.5} if "abc" does not parse.
                val typed = prices.value.mapNotNull { (i, s) -> CounterSale.read(s)?.takeIf { !it.isNaN() }?.let { i to it } }.toMap()
                // Line modes are sent only in stock mode; otherwise null is passed.
                PharmacyBooks.rxRecord(p, if (stockMode) modes.value else null, typed, expiredOk.value)
                SaleStockRule.remember(ctx, chosen.value)
                // Bumping this counter tells anything reading it to reload the books.
                PharmacyBooks.refresh.intValue++
                onClose()
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                // A stock conflict marks the lines it names; anything else is shown as an error.
                if (SaleStockRule.isConflict(e)) problems.value = SaleStockRule.rxConflict((e as ServerError).data)
                // The error text is set for a stock conflict too, next to the lines it marks.
                errorMsg.value = e.userText()
            }
            // Cleared after both success and failure; on success this runs after onClose.
            busy.value = false
        }
        Unit
    }
    Card(
        modifier = Modifier.fillMaxWidth().testTag("rx_sale_offer"),
        colors = CardDefaults.cardColors(containerColor = cs.secondaryContainer),
    ) {
        RxSaleOfferCardContent(p, cs, stockMode, prices, modes, problems, chosen, expiredOk, errorMsg.value, onClose, busy.value, record)
    }
}

/** True while a stock line would sell expired stock that the pharmacist has not accepted. */
internal fun rxAsks(
    line: RxSaleLine,
    modes: Map<Int, String>,
    problems: Map<Int, PosProblem>,
    expiredOk: Set<Int>,
    stockMode: Boolean,
): Boolean {
    // A line never asks when stock mode is off, when it has no stock item, or when it was already
    // accepted.
    if (!stockMode || line.itemId == null || line.i in expiredOk) return false
    // A line with no mode entry counts as STOCK; a line sold without stock never asks.
    if ((modes[line.i] ?: SaleStockRule.STOCK) != SaleStockRule.STOCK) return false
    // The server's stock_expired problem wins over any local counts.
    if (problems[line.i]?.code == "stock_expired") return true
    // When the stock on hand is unknown, the preview's expired flag decides.
    val onHand = line.stockQty ?: return line.expired
    // Otherwise expiredAsks weighs the stock on hand and the expired quantity against the quantity
    // being sold.
    return expiredAsks(onHand, line.expiredQty, line.qty)
}

/** One line's stock choice, its problem from the server, and a price field when it has none. */
@Composable
internal fun RxSaleLineMode(
    line: RxSaleLine,
    mode: String,
    problem: PosProblem?,
    price: String,
    onPrice: (String) -> Unit,
    onMode: (String, Boolean) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // A line without a stock item can only be sold without stock.
        if (line.itemId != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(mode == SaleStockRule.STOCK, { onMode(SaleStockRule.STOCK, true) },
                    { Text(tr("From stock", "স্টক থেকে")) }, Modifier.testTag("rx_line_${line.i}_stock"))
                FilterChip(mode == SaleStockRule.NOSTOCK, { onMode(SaleStockRule.NOSTOCK, true) },
                    { Text(tr("Not in stock list", "তালিকায় নেই")) }, Modifier.testTag("rx_line_${line.i}_nostock"))
            }
        }
        // When the server gave an available count, it is added in the line's own wording.
        if (problem?.code == "stock_short") {
            ErrorText(tr("Not enough in stock", "স্টকে যথেষ্ট নেই") +
                (problem.available?.let { " (" + line.words(it) + ")" } ?: ""))
        }
        // The field also stays up for a line without a unit price once text is typed, so clearing
        // the need does not hide what was entered.
        if (PharmacyBooks.rxNeedsPrice(line, mode, price) || (line.unitPrice == null && price.isNotEmpty())) {
            OutlinedTextField(
                value = price, onValueChange = onPrice,
                label = { Text(tr("Price per unit", "প্রতি এককের দাম")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("rx_line_${line.i}_price"),
            )
        }
    }
}

/** Asks before a line is sold from expired stock; once accepted it says so. */
@Composable
internal fun RxExpiredAsk(line: RxSaleLine, asks: Boolean, accepted: Boolean, onAccept: () -> Unit) {
    // Acceptance takes precedence: an accepted line shows only the note, even if it would still
    // ask.
    if (accepted) {
        SmallNote(tr("Selling from expired stock", "মেয়াদোত্তীর্ণ স্টক থেকে বিক্রি"))
    } else if (asks) {
        ErrorText(tr("Some of this stock has expired", "এই স্টকের কিছু মেয়াদোত্তীর্ণ"))
        TextButton(onClick = onAccept, modifier = Modifier.testTag("rx_line_${line.i}_expired_ok")) {
            Text(tr("Sell it anyway", "তবুও বিক্রি করুন"))
        }
    }
}

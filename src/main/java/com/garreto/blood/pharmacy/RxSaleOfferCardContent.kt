/*
 * Builds the body of a sale-confirmation card from an RxSalePreview: a header, a row per line with
 * its quantity and amount, optional per-line mode editors, expired-item prompts, the discount and
 * total, and the Cancel and Add buttons. The caller owns every piece of editable state and passes
 * it in as MutableState. Each edit writes a new map or set back into that state. The Add button is
 * enabled only when no line needs a typed price in stock mode and rxAsks reports nothing for any
 * line, and it then calls record.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.shop.sale.PosProblem

/**
 * Body of the add-to-sales card: each line with its amount, the stock-mode choices,
 * the discount and total, and the cancel / add buttons.
 */
@Composable
internal fun ColumnScope.RxSaleOfferCardContent(
    p: RxSalePreview,
    cs: ColorScheme,
    stockMode: Boolean,
    pricesState: MutableState<Map<Int, String>>,
    modesState: MutableState<Map<Int, String>>,
    problemsState: MutableState<Map<Int, PosProblem>>,
    chosenState: MutableState<String>,
    expiredOkState: MutableState<Set<Int>>,
    errorMsg: String?,
    onClose: () -> Unit,
    busy: Boolean,
    record: () -> Unit,
) {
    // Delegating with `by` makes each assignment below write straight into the caller's state.
    // Because these are read-only Map and Set types, every edit builds a new collection with + or
    // - instead of changing the old one.
    var prices by pricesState
    var modes by modesState
    var problems by problemsState
    var chosen by chosenState
    var expiredOk by expiredOkState

    Column(
        Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                tr("Add to sales?",
                    "\u09ac\u09bf\u0995\u09cd\u09b0\u09bf\u09b0 \u09b9\u09bf\u09b8\u09be\u09ac\u09c7 \u09a4\u09c1\u09b2\u09ac\u09c7\u09a8?"),
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            // The title takes the weighted space, so this source text sits at the right edge of
            // the header row.
            Text(PharmacyBooks.sourceText(p.source), style = MaterialTheme.typography.bodySmall,
                color = cs.onSecondaryContainer)
        }
        p.lines.forEach { line ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(line.name, overflow = TextOverflow.Ellipsis, maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium)
                    Text(
                        "${line.words(line.qty)}${line.unitNet?.let { u -> " × ${PharmacyBooks.taka(u)}" }.orEmpty()}",
                        style = MaterialTheme.typography.bodySmall,
                        color = cs.onSecondaryContainer,
                    )
                }
                // Copying unitNet into a local val lets the null check below smart-cast it to a
                // non-null value.
                val unit = line.unitNet
                if (unit != null) {
                    // The line amount is qty times the unit price, passed through r2 before
                    // formatting. For example, a qty of 3 at 12.5 gives 37.5.
                    Text(PharmacyBooks.taka(PharmacyBooks.r2(line.qty * unit)),
                        style = MaterialTheme.typography.bodyMedium)
                } else {
                    Text(tr("No price", "\u09a6\u09be\u09ae \u09a8\u09c7\u0987"),
                        style = MaterialTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant)
                }
            }
            if (stockMode) {
                // A line with no entry in modes is shown as "stock", so the default mode needs no
                // stored entry.
                val mode = modes[line.i] ?: "stock"
                val problem = problems[line.i]
                // The editor gets the typed price, or "" if none has been typed. Its price
                // callback stores the new text under this line's key, leaving other lines
                // untouched.
                RxSaleLineMode(
                    line,
                    mode,
                    problem,
                    prices[line.i].orEmpty(),
                    { prices = prices + (line.i to it) },
                ) { m, choose ->
                    modes = modes + (line.i to m)
                    // A new mode clears the problem reported for this line.
                    problems = problems - line.i
                    // Only when the editor passes choose = true does the picked mode also become
                    // the value in chosenState.
                    if (choose) {
                        chosen = m
                    }
                }
            }

            // The asks are recomputed from the current modes, problems and expiredOk on every
            // recomposition, so clearing a problem or accepting an expiry changes them at once.
            val asks = rxAsks(line, modes, problems, expiredOk, stockMode)
            // A line in expiredOk counts as accepted only if it also has an itemId.
            val expiredAccepted = expiredOk.contains(line.i) && line.itemId != null
            RxExpiredAsk(line, asks, expiredAccepted) {
                // Adding to a set means accepting twice stores the line once. Removing the problem
                // lets rxAsks for this line run without it.
                expiredOk = expiredOk + line.i
                problems = problems - line.i
            }
        }
        // The discount row appears only for a positive discount and is shown negated: a discount
        // of 20.0 is formatted as -20.0.
        if (p.discount > 0.0) {
            Row {
                Text(tr("Discount", "\u099b\u09be\u09a1\u09bc"), modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall)
                Text(PharmacyBooks.taka(-p.discount), style = MaterialTheme.typography.bodySmall)
            }
        }
        Row {
            Text(tr("Total", "\u09ae\u09cb\u099f"), modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
            // The total is read from the preview as given, not summed from the line amounts above.
            Text(PharmacyBooks.taka(p.total), fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge)
        }
        // The note appears if even one line has a null unitPrice.
        if (p.lines.any { it.unitPrice == null }) {
            SmallNote(tr("No money is counted for medicines without a price " +
                "(stock still goes down if it's in your list).",
                "\u09a6\u09be\u09ae \u09a8\u09c7\u0987 \u098f\u09ae\u09a8 \u0993\u09b7\u09c1\u09a7\u09c7 \u099f\u09be\u0995\u09be \u09a7\u09b0\u09be \u09b9\u09ac\u09c7 \u09a8\u09be (\u09a4\u09be\u09b2\u09bf\u0995\u09be\u09af\u09bc \u09a5\u09be\u0995\u09b2\u09c7 \u09b8\u09cd\u099f\u0995 \u0995\u09ae\u09ac\u09c7)\u0964"))
        }
        // errorMsg may be null and is handed to ErrorText unchanged.
        ErrorText(errorMsg)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Spacer(Modifier.weight(1f))
            // Cancel is disabled while busy, so the card cannot be closed during a pending record.
            TextButton(onClick = onClose, enabled = !busy) { Text("Cancel") }
            // In stock mode a line that still needs a typed price holds the sale back,
            // as does any line that still asks a question.
            val needsPrice = stockMode &&
                p.lines.any { PharmacyBooks.rxNeedsPrice(it, modes[it.i], prices[it.i]) }
            // This runs the same rxAsks check as the per-line prompts, across all lines, so a
            // single unanswered line disables Add.
            val hasAsk = p.lines.any { rxAsks(it, modes, problems, expiredOk, stockMode) }
            // Add needs both checks to pass. busy is forwarded separately, and onClick calls
            // record with no arguments, so record must read the current state itself.
            SmallAction(
                text = tr("Add to sales", "\u09b9\u09bf\u09b8\u09be\u09ac\u09c7 \u09a4\u09c1\u09b2\u09c1\u09a8"),
                icon = R.drawable.ic_payments,
                onClick = record,
                primary = true,
                enabled = !needsPrice && !hasAsk,
                busy = busy,
            )
        }
    }
}

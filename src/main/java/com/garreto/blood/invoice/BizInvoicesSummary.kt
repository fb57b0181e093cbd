/*
 * Renders a summary card of invoice totals: an optional day-end heading, then a row of three
 * equal-width columns for the total, received and due amounts, then a block of end-of-day warning
 * counts and a note. All figures arrive already computed in BizSum, the void count and DayEnd, so
 * nothing is totalled here. The composable only reads periodState and dayEndState and never writes
 * them, and reading their values during composition makes Compose redraw the card whenever either
 * changes.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

@Composable
internal fun ColumnScope.BizInvoicesSummary(
    scheme: ColorScheme,
    periodState: MutableState<String>,
    sum: BizSum,
    voids: Int,
    dayEndState: MutableState<DayEnd?>,
) {
    // Period currently selected in the invoices panel.
    val panelPeriod = periodState.value
    Column(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The heading appears only when the period string is exactly "today". Any other value,
        // including one with different casing, drops the heading, while the totals below still
        // show.
        if (panelPeriod == "today") Text(
            tr("Day-end", "দিনের শেষ"), fontWeight = FontWeight.SemiBold,
            color = scheme.onSecondaryContainer, style = MaterialTheme.typography.titleSmall,
        )
        // Each of the three columns takes weight 1f, so they split whatever width is left after
        // the two 16 dp gaps evenly.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text(tr("Total", "মোট"), style = MaterialTheme.typography.labelMedium,
                    color = scheme.onSecondaryContainer)
                // Every amount is formatted with the current isBangla() result, so a change of
                // language takes effect on the next recomposition.
                Text(InvoiceText.money(sum.total, isBangla()), fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium)
                Text(
                    tr("${sum.count} receipt(s)", "${num(sum.count)}টা রসিদ"),
                    style = MaterialTheme.typography.bodySmall, color = scheme.onSecondaryContainer,
                )
            }
            Column(Modifier.weight(1f)) {
                Text(tr("Received", "পাওয়া"), style = MaterialTheme.typography.labelMedium,
                    color = scheme.onSecondaryContainer)
                Text(
                    InvoiceText.money(sum.received, isBangla()),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                    // Tag used by UI tests.
                    modifier = Modifier.testTag("biz_sum_received"),
                )
                // Money given back, shown only when there is any.
                if (sum.refunded > 0.004)
                    // The 0.004 cutoff keeps tiny leftovers from Double arithmetic off screen: a
                    // refunded value of 0.003 shows nothing, while 0.005 shows the line.
                    Text(tr("Given back ", "ফেরত ") + InvoiceText.money(sum.refunded, isBangla()),
                        style = MaterialTheme.typography.bodySmall, color = scheme.onSecondaryContainer)
            }
            Column(Modifier.weight(1f)) {
                Text(tr("Due", "বাকি"), style = MaterialTheme.typography.labelMedium,
                    color = scheme.onSecondaryContainer)
                Text(InvoiceText.money(sum.due, isBangla()), fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium)
                // Number of voided receipts.
                if (voids > 0) Text(
                    tr("$voids void", "বাতিল ${num(voids)}টা"),
                    style = MaterialTheme.typography.bodySmall, color = scheme.error,
                )
            }
        }
        // End-of-day summary: big discounts, stock write-offs and below-price
        // sales, shown only when any occurred, plus the day-end note.
        dayEndState.value?.let { de ->
            val flags = buildList {
                // Each counter adds its phrase only when it is positive, so zero or negative
                // counts never appear.
                if (de.bigDiscounts > 0)
                    add(tr("${de.bigDiscounts} big discount(s)", "বড় ছাড় ${num(de.bigDiscounts)}টা"))
                if (de.writeOffs > 0)
                    add(tr("${de.writeOffs} stock write-off(s)", "স্টক নষ্ট দেখানো ${num(de.writeOffs)}টা"))
                if (de.belowPrice > 0)
                    add(tr("${de.belowPrice} sold below the item price", "দামের চেয়ে কমে বিক্রি ${num(de.belowPrice)}টা"))
            }
            // With bigDiscounts = 2, writeOffs = 0 and belowPrice = 1, the list holds two phrases,
            // which are drawn as one error-coloured line joined by " · ".
            if (flags.isNotEmpty()) Text(
                flags.joinToString(" · "),
                style = MaterialTheme.typography.bodySmall, color = scheme.error,
            )
            // A note that is empty or only whitespace is hidden. When dayEndState holds null, the
            // whole let block is skipped, so neither flags nor note are drawn.
            if (de.note.isNotBlank()) Text(
                de.note, style = MaterialTheme.typography.bodySmall,
                color = scheme.onSecondaryContainer,
            )
        }
    }
}

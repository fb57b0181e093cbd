/*
 * Draws the sales card from state holders its owner passes in, and reads and writes them only
 * during composition. It reads the period, the error, the rows (null while loading) and an
 * optional count-and-sum pair. The period chips, the load-more button and each row's two callbacks
 * write back into those same states. Nothing here fetches rows or acts on the converting or
 * deleting row; it only sets them.
 */
package com.garreto.blood.shop.sale

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.pharmacy.PharmacyBooks

/** Card content of the pharmacy sales list: period chips, the period total and the rows shown so far. */
internal class PharmacySalesListContent(
    private val cs: ColorScheme,
    private val period: MutableState<String>,
    private val shown: MutableIntState,
    private val errorMsg: MutableState<String?>,
    private val rows: MutableState<List<SaleRow>?>,
    private val totals: MutableState<Pair<Int, Double>?>,
    private val inv: Boolean,
    private val stockMode: Boolean,
    private val converting: MutableState<SaleRow?>,
    private val deleting: MutableState<SaleRow?>,
) {
    /**
     * As an operator, the instance is called like a function from the card's column.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                tr("Sales list", "বিক্রির তালিকা"),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Picking a period resets shown to 30 so paging restarts for the new list. Only
                // "today" and "7d" are compared, so any other value leaves both chips unselected
                // and gets the 7-day wording below.
                FilterChip(period.value == "today", { period.value = "today"; shown.intValue = 30 },
                    label = { Text(tr("Today", "আজ")) }, modifier = Modifier.testTag("sales_today"))
                FilterChip(period.value == "7d", { period.value = "7d"; shown.intValue = 30 },
                    label = { Text(tr("Last 7 days", "গত ৭ দিন")) }, modifier = Modifier.testTag("sales_7d"))
            }
            ErrorText(errorMsg.value)

            // A null list means rows are not loaded yet, so a spinner stands in; an empty list
            // gets a note worded for the chosen period.
            val listed = rows.value
            if (listed == null) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp))
            } else if (listed.isEmpty()) {
                SmallNote(tr(
                    if (period.value == "today") "No sales today yet." else "No sales in the last 7 days.",
                    if (period.value == "today") "আজ এখনো বিক্রি নেই।" else "গত ৭ দিনে কোনো বিক্রি নেই।",
                ))
            } else {
                // The count and sum come from totals when it is present (first is the count,
                // second the sum). Otherwise they come from the listed rows. For example, with
                // totals null and nets 100.0 and 50.5, this shows "2 sales · " then
                // taka(r2(150.5)).
                val count = totals.value?.first ?: listed.size
                val sumLabel = tr("$count sales · ", num(count) + "টা বিক্রি · ")
                val sum = (totals.value?.second
                    ?: listed.fold(0.0) { t, x -> t + x.net })
                Text(sumLabel + PharmacyBooks.taka(PharmacyBooks.r2(sum)),
                    modifier = Modifier.testTag("sales_sum"), style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold)
                // A return or void of an earlier sale lands in the period it happens, so the
                // period total can be lower than the listed sales; say so instead of hiding it.
                val earlierBack = SalesBook.earlierBack(listed, totals.value)
                // Ignore rounding leftovers below half a paisa.
                if (earlierBack > 0.004) {
                    // Unlike the sum above, this amount is formatted without r2.
                    val amt = PharmacyBooks.taka(earlierBack)
                    val earlierText = tr(
                        "Returns or voids of earlier sales (" + amt + ") came off this total; they are not in the list",
                        "আগের বিক্রির ফেরত বা বাতিল (" + amt + ") এই মোট থেকে বাদ গেছে; তালিকায় সেগুলো নেই",
                    )
                    Text(earlierText,
                        modifier = Modifier.testTag("sales_earlier_back"),
                        style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant)
                }
                // Only the first shown rows are drawn. With 75 rows and shown at 30, 30 appear
                // with the button. Two presses raise shown to 90, and 75 > 90 is false, so the
                // button goes away.
                for (row in listed.take(shown.intValue)) {
                    HorizontalDivider()
                    // Each row is told whether the period is today and gets the inv and stockMode
                    // flags. Its two lambdas capture that row and set converting or deleting to
                    // it.
                    SaleRowView(row, period.value == "today", inv, stockMode, { converting.value = row },
                        { deleting.value = row })
                }
                if (listed.size > shown.intValue) {
                    // Each press raises the limit by 30; it is never reset here except by the
                    // period chips.
                    TextButton({ shown.intValue = shown.intValue + 30 }, Modifier.fillMaxWidth()) {
                        Text(tr("Load 30 more", "আরো ৩০টি"))
                    }
                }
                // Shown as soon as any listed sale has a receipt.
                if (listed.any { it.invoiceId != null }) {
                    SmallNote(
                        tr(
                            "A sale with a receipt can't be deleted — open the receipt and void it with a reason; the stock goes back.",
                            "রসিদ দেওয়া বিক্রি মোছা যায় না — রসিদ খুলে কারণসহ বাতিল করুন; স্টক ফিরে যায়।",
                        ),
                    )
                }
            }
            // Sits outside the rows branch, so it shows while loading, when empty and after an
            // error alike.
            SmallNote(tr(
                "Sales from prescriptions are added after \"Note what I gave\".",
                "প্রেসক্রিপশনের বিক্রি \"যা দিলাম লিখে রাখুন\"-এর পর ওঠে।",
            ))
        }
    }
}

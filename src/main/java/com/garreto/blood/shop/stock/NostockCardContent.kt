/*
 * Renders the body of a card for sales recorded without stock, reading every figure from a
 * NostockSummary. It shows an optional income line, the count of lines still pending, a review
 * button, an optional per-staff breakdown and a closing margin note. The only state it writes is
 * the open flag, which the button sets to true. Test tags are built from the given tag with
 * suffixes such as _net, _pending, _open and _staff.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.shop.accounts.NostockSummary
import com.garreto.blood.shop.accounts.ShopAccounts

@Composable
fun ColumnScope.NostockCardContent(summary: NostockSummary, tag: String, warn: Boolean, canOpen: Boolean, scheme: ColorScheme, open: MutableState<Boolean>) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppIcon(R.drawable.ic_list_alt, null, tint = scheme.primary, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
            Text(tr("Sold without stock", "স্টক ছাড়া বিক্রি"), fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
        }

        // The income line appears only when net is non-null, and its line count is appended only
        // when lines is also non-null, for example "Income · 3 lines".
        summary.net?.let {
            NsLine(tr("Income (no cost)", "আয় (কেনা দাম নেই)"), PharmacyBooks.taka(it) +
                (summary.lines?.let { l -> tr(" · $l lines", " · ${num(l)}টা লাইন") } ?: ""),
                tag = "${tag}_net")
        }
        // The pendingNet amount is converted to Double and appended only when pending is above
        // zero, so a pending count of 0 reads just "0 lines". The warn value is passed through to
        // this line.
        NsLine(tr("Not yet in stock", "স্টকে তোলা বাকি"),
            tr("${summary.pending} lines", "${num(summary.pending)}টা লাইন") + (summary.pendingNet.takeIf { summary.pending > 0 }?.let { " · " + PharmacyBooks.taka(it.toDouble()) } ?: ""),
            warn, tag = "${tag}_pending")

        // The button needs both warn and canOpen to be true. Clicking it sets open to true, and
        // nothing in this function sets it back.
        if (warn && canOpen) OutlinedButton({ open.value = true }, Modifier.fillMaxWidth().testTag("${tag}_open")) {
            Text(tr("Review / Add to stock", "দেখুন / স্টকে তুলুন"))
        }

        // When byStaff is empty, the divider, the heading and the staff list are all skipped.
        if (summary.byStaff.isNotEmpty()) {
            HorizontalDivider()
            Text(tr("Who sold without stock", "কে কতটা স্টক ছাড়া বিক্রি করেছেন"),
                style = MaterialTheme.typography.labelLarge, color = scheme.onSurfaceVariant)
            Column(Modifier.testTag("${tag}_staff"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each staff entry in list order gives one line: the label with its sales count on
                // one side, and the net amount with its line count on the other.
                summary.byStaff.forEach {
                    NsLine(ShopAccounts.staffLabel(it) + tr(" · ${it.sales} sales", " · ${num(it.sales)}টা বিক্রি"),
                        PharmacyBooks.taka(it.net) + tr(" · ${it.lines} lines", " · ${num(it.lines)}টা লাইন"))
                }
            }
        }
        SmallNote(tr("Margin counts only sales from stock. \"Add to stock\" later adds the cost so the profit shows.",
            "মার্জিন শুধু স্টক থেকে বিক্রিতে। পরে \"স্টকে তুলুন\" করলে কেনা দাম বসে, লাভ দেখা যায়।"))
    }
}

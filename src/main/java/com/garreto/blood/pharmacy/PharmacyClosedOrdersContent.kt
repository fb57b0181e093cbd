/*
 * Builds the body of a card listing a pharmacy's closed orders, either cancelled or finished
 * depending on `cancelled`. `list` and `loadError` together pick one of three states: loading or
 * error while the list is null, a one-line empty message for an empty list, and otherwise one row
 * per order. The rows end with a count note whose total comes from `data.counts` only when no
 * filter is set.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.invoice.BizReceiptAction
import com.garreto.blood.rx.PharmOrder
import com.garreto.blood.work.MoreNote
import com.garreto.blood.work.OneLineEmpty
import com.garreto.blood.work.SegList
import com.garreto.blood.work.WorkSegs

/**
 * Returns a lambda instead of drawing directly, so the caller runs it inside its own ColumnScope.
 * The lambda keeps the values it was given and shows new ones only after another call.
 */
internal fun PharmacyClosedOrdersContent(
    cancelled: Boolean,
    list: List<PharmOrder>?,
    loadError: String?,
    statuses: Set<String>?,
    mode: String?,
    data: SegList<PharmOrder>,
    cs: ColorScheme,
    invPharmacy: Boolean,
): @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        val str = if (cancelled) {
            tr("Cancelled orders", "বাতিল অর্ডার")
        } else {
            tr("Finished orders", "\u09b6\u09c7\u09b7 \u09b9\u0993\u09af\u09bc\u09be \u0985\u09b0\u09cd\u09a1\u09be\u09b0")
        }
        Text(str, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        // A null list means nothing has loaded yet. An empty list counts as a loaded result, so
        // `loadError` is shown only while the list is still null.
        if (list == null) {
            if (loadError == null) {
                LoadingRow()
            } else {
                ErrorText(loadError)
            }
        } else if (list.isEmpty()) {
            val str2 = if (cancelled) {
                tr("No cancelled orders", "কোনো বাতিল অর্ডার নেই")
            } else {
                tr(
                    "Nothing finished yet",
                    "\u098f\u0996\u09a8\u09cb \u09b6\u09c7\u09b7 \u09b9\u0993\u09af\u09bc\u09be \u0995\u09cb\u09a8\u09cb \u0985\u09b0\u09cd\u09a1\u09be\u09b0 \u09a8\u09c7\u0987",
                )
            }
            OneLineEmpty(str2)
        } else {
            // Dividers go only between rows because index 0 skips one, so three orders get two
            // dividers.
            list.forEachIndexed { index, pharmOrder ->
                if (index > 0) {
                    HorizontalDivider(color = cs.outlineVariant)
                }
                // Every row carries the tag "closed_order", so tests can count the rendered
                // orders.
                Row(
                    modifier = Modifier.fillMaxWidth().testTag("closed_order"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        // A name that is empty or only whitespace shows as "-".
                        Text(
                            pharmOrder.patientName.ifBlank { "-" },
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        // Only a mode of exactly "online" gets the online label. Any other value,
                        // including null-like or differently cased text, is labelled as in the
                        // shop.
                        val strTr = if (pharmOrder.mode == "online") {
                            tr("Online order", "অনলাইন অর্ডার")
                        } else {
                            tr("In the shop", "দোকানে এসেছেন")
                        }
                        // The subtitle joins the status label, the channel label and the relative
                        // creation time with " · ".
                        Text(
                            WorkSegs.pharmStatus(pharmOrder.status) + " · " + strTr + " · " + timeAgo(pharmOrder.createdAt),
                            color = cs.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // The receipt action needs both the invoicing flag and a non-blank invoice id.
                    // Either one alone shows nothing.
                    if (invPharmacy && pharmOrder.invoiceId.isNotBlank()) {
                        BizReceiptAction(pharmOrder.invoiceId)
                    }
                }
            }
            // The server-side total only applies when no status or mode filter is active.
            val finished = (if (statuses == null && mode == null) data.counts["closed"] else null) ?: list.size
            // For example, with no filters, counts["closed"] = 40 and 20 rows loaded, the note
            // gets (40, 20). If a filter is set or the "closed" key is absent, it gets (20, 20).
            // The same "closed" key is read for both the cancelled and the finished list.
            MoreNote(finished, list.size)
        }
    }
}

/*
 * Renders the body of one offline mark row as a padded column of texts, taking every value from
 * the OffMarkRow and calling back only through onSeen. The bad flag only picks the state line's
 * colour, and page.owner only decides whether an unseen row gets a mark-seen button. Money and
 * times go through InvoiceText with isBangla(), and fixed labels are given to tr in English and
 * Bangla.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.invoice.InvoiceText

/**
 * Body of one offline mark row: headline (operation + number + money), the state
 * line, the effect lines, details and the seen footer.
 */
@Composable
internal fun OfflineDevicesBodyRow(
    row: OffMarkRow,
    bad: Boolean,
    scheme: ColorScheme,
    page: OffDevicesPage,
    onSeen: (OffMarkRow) -> Unit,
) {
    // Skipped sections emit no child, so the 4.dp gaps appear only between texts that are actually
    // shown.
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Nulls drop out before joining, and a blank number falls back to invoiceRef; e.g. no =
        // "", invoiceRef = "R7" and total = null give the operation name, " · ", then "R7", with
        // no money part.
        val head = listOfNotNull(
            OfflineText.opName(row.type),
            row.no?.takeIf { it.isNotBlank() } ?: row.invoiceRef?.takeIf { it.isNotBlank() },
            row.total?.let { InvoiceText.money(it.toDouble(), isBangla()) },
        ).joinToString(" · ")
        Text(head, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
        Text(
            OfflineDevicesText.state(row.state),
            style = MaterialTheme.typography.labelLarge,
            color = if (bad) scheme.error else scheme.tertiary,
        )
        // Marked rows show their marks, falling back to the fixed reason when there are none.
        val effect = if (row.state == "marked") row.marks.ifEmpty { listOf(row.reason) }
        else listOf(row.reason)
        // Blank lines are skipped, so a marked row with no marks and a blank reason shows no
        // effect line.
        effect.filter { it.isNotBlank() }
            .forEach { line -> Text(line, style = MaterialTheme.typography.bodySmall) }
        // Extra money is shown only above 0.004, so 0.003 stays hidden while 0.005 appears.
        row.extra?.takeIf { it.toDouble() > 0.004 }?.let {
            Text(
                tr("Extra money: ", "বাড়তি টাকা: ") + InvoiceText.money(it.toDouble(), isBangla()),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        if (row.customer.isNotBlank()) Text(row.customer, style = MaterialTheme.typography.bodySmall)
        if (row.lines.isNotEmpty()) Text(
            row.lines.joinToString(", "),
            style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant,
        )
        Text(
            row.device + " · " + InvoiceText.dateTime(row.at, isBangla()),
            style = MaterialTheme.typography.labelSmall, color = scheme.onSurfaceVariant,
        )
        // Footer: seen flag, or a mark-seen button for the owner.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Seen wins over ownership: a seen row never shows the button, and a non-owner sees an
            // empty Row for an unseen row.
            if (row.seen) {
                Text(tr("Seen ✓", "দেখা হয়েছে ✓"), style = MaterialTheme.typography.labelMedium, color = scheme.primary)
            } else if (page.owner) {
                // The button passes the whole row to onSeen and is at least 48.dp tall, and its
                // test tag lets UI tests find it.
                TextButton(
                    onClick = { onSeen(row) },
                    modifier = Modifier.heightIn(min = 48.dp).testTag("offline_mark_seen"),
                ) { Text(tr("Mark seen", "দেখা হয়েছে")) }
            }
        }
    }
}

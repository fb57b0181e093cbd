/*
 * Draws one offline device's card: a title with its kind, when it last sent, a line of pending
 * counters, and either its removal status or a Remove button. Everything is read from the
 * OffDevRow passed in. The only write puts that row into the shared state when the owner taps
 * Remove. All text comes in English and Bangla pairs through tr.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.invoice.InvoiceText

@Composable
internal fun OfflineDevicesRowContent(
    row: OffDevRow,
    scheme: ColorScheme,
    page: OffDevicesPage,
    state: MutableState<OffDevRow?>,
) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank name falls back to the series, so a nameless device shows its series twice.
            Text(row.name.ifBlank { row.series } + " · " + row.series, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            // Any platform other than exactly "android" is labelled a computer.
            Text(if (row.platform == "android") tr("Phone", "ফোন") else tr("Computer", "কম্পিউটার"), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        }
        // A lastSyncAt of zero or less means the device has never sent anything.
        Text(
            if (row.lastSyncAt > 0L) tr("Last sent ", "শেষ পাঠানো ") + timeAgo(row.lastSyncAt) else tr("Not sent anything yet", "এখনো কিছু পাঠায়নি"),
            color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
        )
        // Only the non-zero counters are shown
        val counts = buildList {
            if (row.waiting > 0) add(tr("${row.waiting} waiting", "অপেক্ষায় ${num(row.waiting)}টা"))
            if (row.missing > 0) add(tr("${row.missing} never arrived", "আসেনি ${num(row.missing)}টা"))
            if (row.held > 0) add(tr("${row.held} kept on the server", "সার্ভারে রাখা ${num(row.held)}টা"))
            if (row.unseen > 0) add(tr("${row.unseen} to look at", "দেখা বাকি ${num(row.unseen)}টা"))
        }
        // The line is dropped when every counter is zero.
        if (counts.isNotEmpty()) {
            // Missing or held items turn the line to the error color; for example waiting=2,
            // unseen=1 gives "2 waiting · 1 to look at" in tertiary.
            Text(
                counts.joinToString(" · "),
                color = if (row.missing > 0 || row.held > 0) scheme.error else scheme.tertiary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // A revoked device never offers Remove, even to the owner, and shows the grace note only
        // while graceUntil is later than the device clock.
        if (row.revoked) {
            Text(
                tr("Removed", "সরানো হয়েছে") + (if (row.graceUntil > System.currentTimeMillis())
                    tr(" — can still send earlier work until ", " — আগে লেখা কাজ পাঠাতে পারবে ") + InvoiceText.dateTime(row.graceUntil, isBangla(), false) + tr("", " পর্যন্ত") else ""),
                color = scheme.error, style = MaterialTheme.typography.labelMedium,
            )
        } else if (page.owner) {
            // Remove only stores the row in state, and remember(row) keeps the same click lambda
            // until the row changes.
            SmallAction(tr("Remove", "সরান"), com.garreto.blood.R.drawable.ic_delete, onClick = remember(row) { {
                state.value = row
            } }, modifier = Modifier.heightIn(min = 48.dp).testTag("offline_device_remove"))
        }
    }
}

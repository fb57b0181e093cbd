/*
 * Builds a card body for the day's voided receipts. If summary.voids is empty it shows one message
 * line. Otherwise it shows a total from summary.voidsTotal, then one block per void, each preceded
 * by a divider. Each block holds the receipt number and total in one row, a muted detail line, and
 * a warning line when an amount is still held. kind is used only to look up the reason text
 * through InvoiceKinds.voidReason.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

/** Card body listing the day's voided receipts with their totals and reasons. */
fun VoidsDayCardContent(
  summary: DayEndSummary,
  bn: Boolean,
  kind: String,
  cs: ColorScheme,
): @Composable ColumnScope.() -> Unit = {
  if (summary.voids.isEmpty()) {
    Text(
      tr(
        "No receipt was voided.",
        "\u0995\u09cb\u09a8\u09cb \u09b0\u09b8\u09bf\u09a6 \u09ac\u09be\u09a4\u09bf\u09b2 \u09b9\u09af\u09bc\u09a8\u09bf\u0964",
      ),
    )
  } else {
    DayLine(
      tr("Total voided", "\u09ac\u09be\u09a4\u09bf\u09b2\u09c7\u09b0 \u09ae\u09cb\u099f"),
      tk(bn, summary.voidsTotal),
      true,
    )
    for (dev in summary.voids) {
      HorizontalDivider()
      Column(Modifier.fillMaxWidth().heightIn(min = 40.dp).padding(vertical = 2.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
          Text(
            dev.no,
            Modifier.weight(1f),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
          )
          Text(
            tk(bn, dev.total),
            color = cs.error,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
          )
        }
        val time = DayEndApi.time(dev.at)
        // Reason and note joined by a dash, then time, that text and the voider's name joined by a dot
        val why = listOf(
          if (dev.reason.isNotBlank()) InvoiceKinds.voidReason(dev.reason, kind) else "",
          dev.note,
        ).filter { it.isNotBlank() }.joinToString(" \u2014 ")
        // Blank parts are dropped before joining, so no stray separators appear. For example, with
        // a time, a blank reason, the note wrong item and a blank voider name, the line reads time
        // · wrong item.
        val details = listOf(time, why, dev.byName).filter { it.isNotBlank() }.joinToString(" \u00b7 ")
        Text(details, color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // 0.004 works as a tolerance. A leftover of 0.003 hides the warning, while 0.01 shows it.
        if (dev.held > 0.004) {
          // The amount sits between a prefix and a suffix, each picked by tr. The English suffix
          // is empty, so in English the amount ends the sentence.
          Text(
            tr(
              "The customer may still be owed ",
              "\u0995\u09cd\u09b0\u09c7\u09a4\u09be\u0995\u09c7 \u0986\u09b0\u0993 ",
            ) + tk(bn, dev.held) + tr(
              "",
              " \u09ab\u09c7\u09b0\u09a4 \u09a6\u09bf\u09a4\u09c7 \u09b9\u09a4\u09c7 \u09aa\u09be\u09b0\u09c7",
            ),
            color = cs.error,
            style = MaterialTheme.typography.bodySmall,
          )
        }
      }
    }
  }
}

/*
 * Builds the body of a card inside a Column. For each entry of summary.belowPrice it emits a
 * full-width block: a row with the name and the sold price against the list price, then a smaller
 * line with the entry's number and quantity. An empty list emits nothing. bn is passed through to
 * tk and InvoiceText.qty.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

/** Card body listing items sold below their list price. */
fun BelowPriceDayCardContent(
  summary: DayEndSummary,
  bn: Boolean,
  cs: ColorScheme,
): @Composable ColumnScope.() -> Unit = {
  for (below in summary.belowPrice) {
    Column(Modifier.fillMaxWidth()) {
      Row {
        // Weight 1f gives the name whatever width the price text leaves, and the single ellipsized
        // line stops a long name from pushing the prices off the row.
        Text(
          below.name,
          Modifier.weight(1f),
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
          style = MaterialTheme.typography.bodyMedium,
        )
        Text(
          tk(bn, below.price) + " < " + tk(bn, below.itemPrice),
          color = cs.error,
          style = MaterialTheme.typography.bodyMedium,
        )
      }
      // This line is the entry number, a middle dot and a multiplication sign before the quantity,
      // in the muted onSurfaceVariant color.
      Text(
        below.no + " \u00b7 \u00d7 " + InvoiceText.qty(below.qty, bn),
        color = cs.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
      )
    }
  }
}

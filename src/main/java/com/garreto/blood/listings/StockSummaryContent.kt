/*
 * Builds a one-line summary in the opposite order to the chip row: the ListingText.stock text for
 * st comes first, then all of gs joined, with a 4dp gap between them.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Stock summary row: the stock label followed by the groups in bold. */
@Composable private fun StockSummaryContent(st: String, gs: List<String>) {
    Row(
        Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        Arrangement.Start,
        Alignment.CenterVertically,
    ) {
        Text(ListingText.stock(st), style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.width(4.dp))
        // Entries are joined with single spaces, so a list of "A" and "B" shows as "A B", and an
        // empty list gives an empty bold text after the spacer.
        Text(gs.joinToString(" "), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
    }
}

/*
 * Renders a compact chip as one row: g in bold, a 3dp gap, then whatever ListingText.stock returns
 * for s, with both texts in the small label style and centred vertically.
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

@Composable private fun StockChipsContent(g: String, s: String) {
    // Arguments go by position as modifier, horizontal arrangement and vertical alignment, which
    // keeps both texts packed from the start edge.
    Row(
        Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        Arrangement.Start,
        Alignment.CenterVertically,
    ) {
        Text(g, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.width(3.dp))
        Text(ListingText.stock(s), style = MaterialTheme.typography.labelSmall)
    }
}

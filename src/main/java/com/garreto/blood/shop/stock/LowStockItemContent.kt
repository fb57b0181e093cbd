/*
 * Draws one row of a low-stock list: the item's name, an optional reorder threshold line and, at
 * the right, its stock amount or an "Out" marker. The class holds the whole item list and the
 * colour scheme, and each call to invoke picks one item by index, so one instance can serve every
 * row of a lazy list.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

internal class LowStockItemContent(
    private val items: List<StockItem>,
    private val cs: ColorScheme,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) { val currentItems = items
        val currentCs = cs
        // The index must lie within items, or this lookup throws.
        val it = currentItems[i]
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .testTag("low_item"),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives this column all the width the quantity text leaves, which keeps the
            // amount at the row's end.
            Column(Modifier.weight(1f)) {
                Text(
                    it.name,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2
                )
                val reorderAt = it.lowAt
                // The reorder line appears only when lowAt is set; stockWords formats that
                // threshold using the item's unit and its strip and box sizes.
                if (reorderAt != null) {
                    val words = stockWords(
                        reorderAt.toDouble(),
                        it.unit,
                        it.perStrip,
                        it.perBox
                    )
                    // tr is given the English and the Bengali form of the same sentence.
                    val text =
                        tr(
                            "reorder at $words",
                            "$words থাকলে আবার আনবেন",
                        )
                    Text(
                        text,
                        style = MaterialTheme.typography.bodySmall,
                        color = currentCs.onSurfaceVariant
                    )
                }
            }
            // A missing qty counts as zero, so null, 0.0 or a negative amount such as -2.0 all
            // show "Out" in the error colour, while 3.5 shows the item's own words text.
            val stock = it.qty ?: 0.0
            Text(
                if (stock <= 0) tr("Out", "শেষ") else it.words,
                style = MaterialTheme.typography.titleSmall,
                color = if (stock <= 0) currentCs.error else currentCs.onSurface
            )
        }
    }
}

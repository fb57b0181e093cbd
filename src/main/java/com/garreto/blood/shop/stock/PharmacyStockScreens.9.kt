package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.pharmacy.PharmacyBooks

@Composable
internal fun StockItemRow(
    i: StockItem,
    busy: Boolean,
    onToggle: (StockItem) -> Unit,
    onEdit: (() -> Unit)?,
    onAdjust: () -> Unit,
    onMoves: (() -> Unit)? = null,
    onSend: (() -> Unit)? = null,
) {
    val cs = MaterialTheme.colorScheme
    // Surface needs a non-null onClick, so a no-op stands in. The row is disabled whenever onEdit
    // is null.
    Surface(onClick = onEdit ?: {}, modifier = Modifier.fillMaxWidth().testTag("stock_row"), enabled = onEdit != null, shape = RoundedCornerShape(12.dp),
        color = if (i.inStock) cs.surfaceContainerLow else cs.surfaceContainerHighest) {
        Column(Modifier.padding(start = 12.dp, top = 10.dp, end = 8.dp, bottom = 4.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                stockRowLines(i, cs)
            }
            if (i.generic.isNotBlank() || i.form.isNotBlank() || i.code != null) {
                // Blank parts are dropped so separators never double up. Generic "Paracetamol",
                // blank form and code "P10" give "Paracetamol · P10".
                val details = listOf(i.generic, i.form, i.code ?: "").filter { it.isNotBlank() }.joinToString(" \u00b7 ")
                Text(details, style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant, maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis)
            }
            // The line is shown only when cardLine returns non-blank text.
            ShopStock.cardLine(i).takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            // A discount with no sale price shows an em dash in place of the amount.
            i.disc?.let { d ->
                Text(
                    tr("Disc ", "\u099b\u09be\u09a1\u09bc ") + ShopStock.discText(d) + " \u2192 " + (i.salePrice?.let { PharmacyBooks.taka(it.toDouble()) } ?: "\u2014"),
                    style = MaterialTheme.typography.bodySmall, color = cs.primary,
                )
            }
            if (i.expiry != null) {
                // Expired takes precedence over near-expiry, so a lapsed item always shows the
                // error color.
                val c = when {
                    i.expired -> cs.error
                    i.nearExpiry -> nearExpiryColors().second
                    else -> cs.onSurfaceVariant
                }
                Text(tr("Expiry ", "\u09ae\u09c7\u09af\u09bc\u09be\u09a6 ") + ShopStock.expiryLine(i), style = MaterialTheme.typography.bodySmall, color = c,
                    fontWeight = if (i.expiringSoon) FontWeight.SemiBold else null)
                // Lapsed stock: tell the user to write it off from the Expiring tab.
                if (i.expired || i.expiredQty > 0) {
                    // When the whole item is expired, the note drops the quantity prefix. Only a
                    // partly lapsed item (expiredQty > 0 while not expired) names how much has
                    // lapsed before the write-off hint.
                    val left = if (!i.expired) LotText.expiredPart(stockWords(i.expiredQty, i.unit, i.perStrip, i.perBox)) + " \u2014 " else ""
                    Text(left + tr("write it off from \"Expiring\"", "\"\u09ae\u09c7\u09af\u09bc\u09be\u09a6 \u09b6\u09c7\u09b7\u09c7\u09b0 \u09aa\u09a5\u09c7\" \u09a5\u09c7\u0995\u09c7 \u09ac\u09be\u09a6 \u09a6\u09bf\u09a8"),
                        style = MaterialTheme.typography.bodySmall, color = cs.error, modifier = Modifier.testTag("stock_expired_note"))
                }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                stockRowActions(onEdit, onAdjust, onMoves, onSend, i, busy, onToggle)
            }
        }
    }
}

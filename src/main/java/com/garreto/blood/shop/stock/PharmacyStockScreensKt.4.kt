package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.LocalColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.work.testTagsAsIds
import kotlin.Pair
import kotlin.math.floor

@Composable
fun StockItemsDialog(start: StockFilter, onDismiss: () -> Unit) {
    FullScreenDialog(onDismiss) {
        Column(
            modifier = Modifier.fillMaxSize().testTagsAsIds(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The back arrow calls the same onDismiss as the dialog, so both close it the same
            // way.
            BackTopBar(
                title = tr("Products & stock", "পণ্য ও স্টক"),
                onBack = onDismiss,
            )
            StockItemsContent(start)
        }
    }
}

/**
 * Copies every field of the item, rev included, into the draft.
 */
fun draftOf(i: StockItem) = StockDraft(i.id, i.name, i.generic, i.form, i.unit, i.qty, i.cost, i.price, i.disc, i.lowAt, i.expiry, i.code, i.perStrip, i.perBox, i.rev)

@Composable
fun nearExpiryColors(): Pair<Color, Color> {
    // The luminance of the current scheme's background decides dark or light, so the colors follow
    // the theme in use. Below 0.5 counts as dark.
    val dark = LocalColorScheme.current.background.luminance() < 0.5f
    // In each theme one color of the pair is dark and the other light, so the two always contrast.
    return if (dark) Color(0xFF4A3B00) to Color(0xFFFFE08A) else Color(0xFFFFEFB8) to Color(0xFF5C4300)
}

// null when the text is not a number; -1 when it is not a whole number within [min, max].
fun readCount(s: String, min: Int, max: Int): Int? =
    ShopStock.readNum(s)?.let { if (it.isNaN() || it != floor(it) || it < min || it > max) -1 else it.toInt() }

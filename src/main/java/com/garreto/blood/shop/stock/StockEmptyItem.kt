/*
 * Renders the list item shown when there is no stock: a copy card followed by a note saying no
 * products exist yet. When the card calls onDone, both the shared pharmacy refresh counter and the
 * caller's reload counter go up by one, so anything reading either counter can reload.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.pharmacy.PharmacyBooks

@Composable
internal fun LazyItemScope.StockEmptyItem(reloadState: MutableIntState) {
    // remember keeps one lambda across recompositions, so ShopCopyCard gets the same onDone
    // instance each time.
    val onAdd = remember {
        {
            PharmacyBooks.refresh.intValue += 1
            reloadState.intValue = reloadState.intValue + 1
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        // The first argument, "pharmacy", is passed to ShopCopyCard as is.
        ShopCopyCard("pharmacy", onDone = onAdd)
        SmallNote(
            tr(
                en = "No products yet — add the medicines you keep, with or without prices.",
                bn = "এখনো কোনো পণ্য নেই — যে ওষুধ রাখেন যোগ করুন, দাম ছাড়াও চলে।",
            ),
        )
    }
}

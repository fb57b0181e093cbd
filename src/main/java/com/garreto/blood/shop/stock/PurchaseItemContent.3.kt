package com.garreto.blood.shop.stock

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// One row per purchase; the row's delete action marks that purchase in the shared deleting state.
internal fun LazyListScope.purchaseItems(
    items: List<ShopPurchase>,
    deleting: MutableState<ShopPurchase?>
) {
    items(items) { purchase ->
        val delete = remember(purchase) { { deleting.value = purchase } }
        // The remembered lambda keeps the same instance across recompositions and is rebuilt only
        // when this row's purchase changes.
        PurchaseRow(purchase, delete)
    }
}

package com.garreto.blood.shop.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

import com.garreto.blood.pharmacy.PharmacyBooks

/** The expiry list; a change there reloads the books and the stock items. */
@Composable
internal fun LazyItemScope.PharmacyStockReloadItem(
    reload: MutableIntState,
) {
    ExpiryListCard {
        // Incrementing both counters gives each a new value on every expiry change.
        PharmacyBooks.refresh.intValue++
        reload.intValue++
    }
}

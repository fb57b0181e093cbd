/*
 * Builds a lazy-list item that draws a divider above an expiry list card for the given lots, in a
 * top-start column with 8 dp top padding.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.pharmacy.PharmacyBooks

internal fun lowStockExpiryItem(initialExpiry: List<ExpiryLot>): @Composable LazyItemScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(top = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalDivider(Modifier.padding(bottom = 8.dp))
        // The card's callback adds one to the shared PharmacyBooks.refresh counter, so any
        // composition reading it recomposes.
        ExpiryListCard(initialExpiry) { PharmacyBooks.refresh.intValue++ }
    }
}

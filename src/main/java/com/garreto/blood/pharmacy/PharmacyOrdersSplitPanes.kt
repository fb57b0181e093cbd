/*
 * Draws the detail side for the currently selected order: an 8 dp spacer, then, only when an order
 * is selected, a padded column holding the card built by orderCard.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.rx.PharmOrder

private class PharmacyOrdersSplitPanes(
    private val selected: PharmOrder?,
    private val orderCard: @Composable (PharmOrder) -> Unit
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Spacer(Modifier.height(8.dp))

        selected?.let { o ->
        Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // key(o.id) ties the card's composition state to the order id, so choosing another
            // order builds a fresh card instead of reusing the previous order's state.
            key(o.id) { orderCard(o) }
        }}
    }
}

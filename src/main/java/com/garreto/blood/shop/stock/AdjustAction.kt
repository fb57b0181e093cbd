/*
 * Click handler that stores its stock row in the adjusting state, which signals that the row's
 * adjust flow should open.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

internal class AdjustAction(
    private val item: StockItem,
    private val adjusting: MutableState<StockItem?>,
) : () -> Unit {
    override fun invoke() {
        adjusting.value = item
    }
}

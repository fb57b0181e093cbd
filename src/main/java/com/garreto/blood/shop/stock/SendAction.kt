/*
 * Click handler that puts its stock row into the sending state, which marks that row as the one
 * being sent.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

internal class SendAction(
    private val item: StockItem,
    private val sending: MutableState<StockItem?>,
) : () -> Unit {
    override fun invoke() {
        sending.value = item
    }
}

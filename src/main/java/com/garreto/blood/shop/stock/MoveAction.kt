/*
 * Click handler that stores its stock row in the moving state when invoked.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

internal class MoveAction(
    private val item: StockItem,
    private val moving: MutableState<StockItem?>,
) : () -> Unit {
    override fun invoke() {
        moving.value = item
    }
}

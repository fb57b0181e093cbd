/*
 * Marks this purchase as the one being deleted by storing it in the shared deleting state.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

private class DeletePurchaseAction(
    private val purchase: ShopPurchase,
    private val deleting: MutableState<ShopPurchase?>,
) : () -> Unit {
    override fun invoke() {
        deleting.value = purchase
    }
}

/*
 * Dispatches one no-argument callback to one of four form actions, each handed the same nullable
 * form state and error text state.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

// Shared callback class; classId picks which action runs.
class ShopSuppliersLambda9(
    private val form: MutableState<SupplierForm?>,
    private val errorText: MutableState<String?>,
    private val classId: Int,
) : () -> Unit {
    /**
     * Any other classId value runs deleteSupplier.
     */
    override fun invoke(): Unit =
        when (classId) {
            0 -> confirmOrder(form, errorText)
            1 -> purchaseContentAction(form, errorText)
            2 -> saveSupplier(form, errorText)
            else -> deleteSupplier(form, errorText)
        }
}

/*
 * Dispatches one no-argument callback to one of four supplier actions, all sharing the selected id
 * state and the supplier list state.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Shared callback class; classId picks which action runs.
class ShopSuppliersLambda8(
    private val classId: Int,
    private val selSupId: MutableIntState,
    private val suppliers: MutableState<List<SupplierItem>>,
) : () -> Unit {
    /**
     * Any classId other than 0, 1 or 2 runs dismissSupplier.
     */
    override fun invoke(): Unit =
        when (classId) {
            0 -> pickSupplier(selSupId, suppliers)
            1 -> toggleStock(selSupId, suppliers)
            2 -> clearStock(selSupId, suppliers)
            else -> dismissSupplier(selSupId, suppliers)
        }
}

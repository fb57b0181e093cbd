/*
 * Runs one of six actions on the same MutableState, chosen by classId; 0 to 4 pick a fixed action
 * and any other value closes the payment dialog.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.MutableState

class LabStockSuppliersLambda2(
    @JvmField val classId: Int,
    @JvmField val expanded: MutableState<*>,
) : Function0<Unit> {

    override fun invoke() {
        when (classId) {
            0 -> expandSupplierMenu(expanded)
            1 -> collapseSupplierMenu(expanded)
            2 -> openSupplierDialog(expanded)
            3 -> closeSupplierDialog(expanded)
            4 -> openPaymentDialog(expanded)
            else -> closePaymentDialog(expanded)
        }
    }
}

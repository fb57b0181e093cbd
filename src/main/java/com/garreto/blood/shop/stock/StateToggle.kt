/*
 * Calls one of five dialog or group handlers on the captured state: kinds 0 to 3 each pick one,
 * and every other value closes the pending dialog.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

// No-argument action over a captured state; [kind] selects the lambda body to run.
class StateToggle(
    @JvmField val kind: Int,
    @JvmField val state: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? =
        when (kind) {
            0 -> closeSuppliersScreenDialog(state)
            1 -> toggleSuppliersGroup(state)
            2 -> closeAddPurchaseSheet(state)
            3 -> openPendingDialog(state)
            else -> closePendingDialog(state)
        }
}

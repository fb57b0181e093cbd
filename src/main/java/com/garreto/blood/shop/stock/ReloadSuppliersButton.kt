/*
 * Renders a text button labelled SupplierText.delete(). On click it launches
 * deleteSupplierAndReload for this supplier in the caller's coroutine scope and hands it the
 * shared busy, deleting, reload-counter and error-message states.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Confirm button that launches the pending supplier action in [scope]; disabled while busy. */
class ReloadSuppliersButton(private val scope: CoroutineScope, private val supplier: Supplier,
    private val busy: MutableState<Boolean>, private val deleting: MutableState<Supplier?>,
    private val reload: MutableIntState, private val errorMsg: MutableState<String?>) {
    @Composable
    operator fun invoke() {
        // Keyed on scope and supplier, so a change to either rebuilds the lambda and the click
        // targets the current supplier.
        val onBuy = remember<() -> Unit>(scope, supplier) {
            { scope.launch { deleteSupplierAndReload(busy, supplier, deleting, reload, errorMsg) } }
        }
        // Disabled while busy is true, which stops a new coroutine from being launched by this
        // button until busy clears.
        TextButton(onBuy, enabled = !busy.value) { androidx.compose.material3.Text(SupplierText.delete()) }
    }

}

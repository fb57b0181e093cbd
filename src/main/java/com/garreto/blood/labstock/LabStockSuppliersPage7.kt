/*
 * Shows the detail of one supplier and turns the screen's shared state into the callbacks
 * SupplierDetail needs. The companion functions do the work: they bump the againDelegate counter,
 * clear the selection through onSelect, report the supplier's name to onPurchases, or put a new
 * supplier into editingDelegate. invoke only wraps these in remembered lambdas, so each
 * recomposition hands SupplierDetail the same callback objects while their inputs stay the same.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class LabStockSuppliersPage7(
    private val can: LabStockCan,
    private val reload: Int,
    private val onSelect: Function1<String?, Unit>,
    private val onPurchases: Function1<String, Unit>,
    private val againDelegate: MutableIntState,
    private val editingDelegate: MutableState<LabSupplier?>,
) {

    companion object {
        @JvmStatic
        fun openPurchases(function1: Function1<String, Unit>, labSupplier: LabSupplier): Unit =
            showPurchases(function1, labSupplier)

        @JvmStatic
        fun addSupplierNamed(labSupplier: LabSupplier, mutableState: MutableState<LabSupplier?>): Unit =
            newSupplierNamed(labSupplier, mutableState)

        @JvmStatic
        fun clearSelection(function1: Function1<String?, Unit>, mutableIntState: MutableIntState): Unit =
            deselectAndReload(function1, mutableIntState)

        @JvmStatic
        fun reloadAgain(mutableIntState: MutableIntState): Unit = incrementAgain(mutableIntState)

        private fun incrementAgain(mutableIntState: MutableIntState) {
            // Each write stores a new value that readers of againDelegate see as a change; for
            // example a count of 3 becomes 4.
            mutableIntState.intValue = mutableIntState.intValue + 1
        }

        private fun deselectAndReload(function1: Function1<String?, Unit>, mutableIntState: MutableIntState) {
            // The selection is cleared before the counter changes, so one callback both deselects
            // and moves the counter on by one, as reloadAgain does.
            function1.invoke(null)
            mutableIntState.intValue = mutableIntState.intValue + 1
        }

        private fun showPurchases(function1: Function1<String, Unit>, labSupplier: LabSupplier) {
            function1.invoke(labSupplier.name)
        }

        // Opens the editor on a new supplier that carries over this supplier's name.
        private fun newSupplierNamed(labSupplier: LabSupplier, mutableState: MutableState<LabSupplier?>) {
            // The first argument is left empty; only the name is taken from the supplier shown.
            mutableState.value = LabSupplier("", labSupplier.name)
        }
    }

    @Composable
    operator fun invoke(columnScope: ColumnScope, s: LabSupplier) {
        // The callbacks are remembered: the reload once, the others rebuilt only when onSelect,
        // onPurchases or the supplier change.
        val onChanged = remember { { reloadAgain(againDelegate) } }
        val onRemoved = remember(onSelect) { { clearSelection(onSelect, againDelegate) } }
        val onPurchasesOf = remember(onPurchases, s) { { openPurchases(onPurchases, s) } }
        val onAddToList = remember(s) { { addSupplierNamed(s, editingDelegate) } }
        SupplierDetail(s, can, reload, onChanged, onRemoved, onPurchasesOf, onAddToList)
    }
}

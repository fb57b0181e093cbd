/*
 * Draws the end of the supplier list: an add button for users who may purchase and, when a
 * supplier book is present, the current error text. Clicking add writes a blank LabSupplier into
 * editingDelegate; the error is read from errDelegate during composition, so a change to it
 * redraws this part.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton

internal class LabStockSuppliersPage5(
    private val can: LabStockCan,
    private val supplierBook: SupplierBook?,
    private val editingDelegate: MutableState<LabSupplier?>,
    private val errDelegate: MutableState<String?>,
) {

    companion object {
        @JvmStatic
        fun startAddSupplier(state: MutableState<LabSupplier?>): Unit = editEmptySupplier(state)

        // Opens the editor on a blank supplier.
        private fun editEmptySupplier(state: MutableState<LabSupplier?>) {
            state.value = LabSupplier("", "")
        }
    }

    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The add button only with purchase permission; it opens the editor on a blank supplier.
        if (can.purchase) {
            OutlinedButton({ startAddSupplier(editingDelegate) }, Modifier.fillMaxWidth(1.0f).testTag("stock_supplier_add")) {
                Text(LabStockText.addSupplier())
            }
        }
        // With no supplier book the error text is not drawn at all, even if errDelegate holds a
        // message.
        if (supplierBook != null) {
            ErrorText(errDelegate.value)
        }
    }
}

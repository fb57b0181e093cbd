package com.garreto.blood.labstock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton

/**
 * Column body of the suppliers page: the add button only when can.purchase is true, then the error
 * text only when supplierBook is non-null.
 */
internal class LabStockSuppliersPage5(
    private val can: LabStockCan,
    private val supplierBook: SupplierBook?,
    private val editingDelegate: MutableState<LabSupplier?>,
    private val errDelegate: MutableState<String?>,
) : Function3<ColumnScope, Composer, Int, Unit> {

    companion object {
        @JvmStatic
        fun startAddSupplier(state: MutableState<LabSupplier?>): Unit = editEmptySupplier(state)

        // Opens the editor on a blank supplier.
        private fun editEmptySupplier(state: MutableState<LabSupplier?>) {
            setSupplierPageEditing(state, LabSupplier("", ""))
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(columnScope: ColumnScope, composer: Composer, i: Int) {
        // Returns early only when the flags mark nothing changed and the composer allows skipping.
        if ((i and 0x11) == 16) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        // Wrapping the conditional button in its own group keeps the group layout the same whether
        // or not can.purchase is true.
        composer.startReplaceGroup(-2071340525)
        if (can.purchase) {
            composer.startReplaceGroup(-2071338823)
            val state = editingDelegate
            // Built once with no key, so the add callback keeps the editingDelegate captured on
            // first composition.
            var rememberedValue = composer.rememberedValue()
            if (rememberedValue === Composer.Empty) {
                rememberedValue = LabStockBuyLambda4(6, state)
                composer.updateRememberedValue(rememberedValue)
            }
            val onAdd = rememberedValue as Function0<Unit>
            composer.endReplaceGroup()
            OutlinedButton(onAdd, Modifier.fillMaxWidth(1.0f).testTag("stock_supplier_add"), false, null, null, null, null, null, null, LabStockSuppliersSingletons.addButtonContent, composer, 805306422, 508)
        }
        composer.endReplaceGroup()
        if (supplierBook != null) {
            ErrorText(supplierPageErr(errDelegate), composer, 0)
        }
    }
}

/*
 * Maps an integer kind to one of thirty no-argument handlers, each of which receives the same
 * captured state. An instance fixes both kind and state when it is built, so every invoke on it
 * calls the same handler. Values 0 to 28 each name a handler, and any other value, including
 * negatives or 29 and up, falls through to toggleNostockRow. The chosen handler's result is
 * returned unchanged as Any?.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

// No-argument action over a captured state; [kind] selects the lambda body to run.
class StateAction(
    @JvmField val kind: Int,
    @JvmField val state: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? =
        when (kind) {
            // Kind numbers must stay in step with the code that constructs StateAction, because
            // renumbering a branch changes which handler existing instances call.
            0 -> closeSuppliersContentDialog(state)
            1 -> PurchaseContentFooter.onClick(state)
            2 -> PurchaseSupplierField.onClick(state)
            3 -> PurchaseSupplierMenu.onDismiss(state)
            4 -> StockAdjustDialogButtons.onDismiss(state)
            5 -> StockItemFormFooter.onClick(state)
            6 -> StockItemFormHeader.onClick(state)
            7 -> StockItemsToolbar.onClick(state)
            8 -> SupplierAccountHeader.show(state)
            9 -> SupplierAccountHeader.hide(state)
            10 -> SupplierAccountPayments.onClick(state)
            11 -> SupplierAccountReturns.onClick(state)
            12 -> SupplierPayDialogButtons.onConfirm(state)
            13 -> SupplierPayDialogButtons.onDismiss(state)
            14 -> SuppliersContentList.onClick(state)
            15 -> SuppliersContentAddButton.onClick(state)
            16 -> NostockCardContent.onClick(state)
            17 -> openPurchaseDialog(state)
            18 -> closePurchaseDialog(state)
            19 -> closeNewItemConfirm(state)
            20 -> confirmStockAdjust(state)
            21 -> cancelStockAdjust(state)
            22 -> openBulkOrder(state)
            23 -> closeBulkOrder(state)
            24 -> showBulkOrderPicker(state)
            25 -> hideBulkOrderPicker(state)
            26 -> showBulkOrderSummary(state)
            27 -> hideBulkOrderSummary(state)
            28 -> clearBulkOrder(state)
            else -> toggleNostockRow(state)
        }
}

/*
 * Dispatches a no-argument call to one of seven handlers and feeds them three captured values
 * whose roles depend on kind. Kinds 0, 1, 5 and the default treat first as the selected record and
 * second and third as states. Kinds 2 to 4 reorder or retype the values before the call.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

// No-argument action over three captured values; [kind] selects the lambda body to run.
class TripleAction(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any? =
        when (kind) {
            0 -> selectSupplierPayment(first as SupplierPayment, second as MutableState<*>, third as MutableState<*>)
            1 -> PurchaseSupplierOption.onSelect(first as Supplier, second as MutableState<*>, third as MutableState<*>)
            2 -> {
                val state = third as MutableState<*>
                val item = first as StockItem
                // Here second goes first and the StockItem goes last, so the handler receives
                // (second, third, item) rather than the construction order.
                PurchaseItemPicker.onItemSelected(second as MutableState<*>, state, item)
            }
            3 -> {
                val text = first as String
                PurchaseItemPicker.onTextEntered(second as MutableState<*>, third as MutableState<*>, text)
            }
            4 -> {
                val text = third as String
                NewItemFieldsContent.onChange(first as Function1<*, *>, second as NewItemInput, text)
            }
            5 -> SupplierReturnDialogContent.onSelect(first as ShopPurchase, second as MutableState<*>, third as MutableState<*>)
            else -> selectPurchaseReturn(first as PurchaseReturn, second as MutableState<*>, third as MutableState<*>)
        }
}

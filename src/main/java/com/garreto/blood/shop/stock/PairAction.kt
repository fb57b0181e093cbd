/*
 * Turns a kind number and two untyped captured values into a call on one of seven handlers. Each
 * branch casts first and second to the types its handler needs, so the order of constructor
 * arguments must match the chosen kind.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.pharmacy.FindDrug

// No-argument action over two captured values; [kind] selects the lambda body to run.
class PairAction(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Function0<Any?> {

    override fun invoke(): Any? =
        when (kind) {
            // Nothing is checked at construction, so a mismatched pair fails only when invoke
            // runs, with a cast exception.
            0 -> selectSupplierTab(first as Function0<*>, second as MutableIntState)
            1 -> AddProductResults.onDrugSelected(first as Function1<*, *>, second as FindDrug)
            2 -> {
                val flag = second as StockFlag
                StockFlagsCardContent.onFlagClick(first as Function1<*, *>, flag)
            }
            3 -> StockItemsFilterChip.onClick(first as StockFilter, second as MutableState<*>)
            4 -> StockTransferDialogContent.onShopSelected(first as OtherShop, second as MutableState<*>)
            5 -> NostockPendingDialogContent.selectPending(first as NostockPending, second as MutableState<*>)
            else -> NostockPendingDialogContent.selectLine(first as NostockLine, second as MutableState<*>)
        }
}

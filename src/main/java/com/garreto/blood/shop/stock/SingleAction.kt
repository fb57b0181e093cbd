/*
 * Runs one of seven no-argument handlers on a single captured target. Kinds 0 to 5 cast the target
 * to MutableIntState, and any other kind casts it to a Function1 for clearStockSearch.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableIntState

// No-argument action over one captured value; [kind] selects the lambda body to run.
class SingleAction(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any? =
        when (kind) {
            0 -> resetAddPurchaseSheetIndex(target as MutableIntState)
            1 -> MonthYearDialogContent.previous(target as MutableIntState)
            2 -> MonthYearDialogContent.next(target as MutableIntState)
            3 -> StockItemsPageBack.onClick(target as MutableIntState)
            4 -> StockItemsPageForward.onClick(target as MutableIntState)
            5 -> SuppliersContentTabs.onClick(target as MutableIntState)
            else -> clearStockSearch(target as Function1<*, *>)
        }
}

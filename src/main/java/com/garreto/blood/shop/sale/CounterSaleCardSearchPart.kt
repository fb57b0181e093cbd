package com.garreto.blood.shop.sale

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote

/** The card's search row: the shop's items, with the "not in the stock list" fallback
 *  (a name + price is still a sale when there is no stock). */
@Composable
internal fun CounterSaleCardSearchPart(
    stockMode: Boolean,
    context: Context,
    all: List<ShopItemLite>,
    lines: MutableState<List<PosLine>>,
) {
    // Keyed on stockMode and the list so the default mode is worked out again when either changes,
    // rather than kept from the first pass.
    val addLine: (ShopItemLite) -> Unit = remember(stockMode, context, all) {
        { id ->
            val mode = if (stockMode) SaleStockRule.defaultMode(context, all) else "stock"
            // Outside stock mode a picked item is always sold as "stock"; only stock mode asks
            // SaleStockRule for the default.
            counterSaleCardAddLine(lines, CounterSale.lineOf(id, mode))
        }
    }
    // Reads neither stockMode nor the list, so no keys are needed.
    val freeLine: (String) -> Unit =
        remember { { name -> counterSaleCardAddLine(lines, CounterSale.newLine(name)) } }
    PosItemPicker(
        items = all,
        onPick = addLine,
        onNew = freeLine,
        freeLineLabel = if (stockMode) {
            tr(
                "Not in the stock list — sold without stock",
                "তালিকায় নেই — স্টক ছাড়া বিক্রি হবে"
            )
        } else {
            tr(
                "Not in the stock list — it will still be sold",
                "স্টকে নেই — তবু বিক্রি হবে"
            )
        },
    )
    // With an empty stock list the free-line row above is the whole flow, so say so rather than
    // leaving a bare box.
    if (all.isEmpty()) {
        SmallNote(
            tr(
                "Your stock list is empty — type the name and price to sell without stock.",
                "স্টকের তালিকা খালি — নাম আর দাম লিখে স্টক ছাড়া বিক্রি করা যায়।"
            )
        )
    }
}

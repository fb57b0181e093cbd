/*
 * Fills the unsold-stock section from the report's noSale list, showing quantity with unit and
 * each item's stock value.
 */
package com.garreto.blood.shop.accounts

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.garreto.blood.pharmacy.PharmacyBooks

internal class ShopAccountsContentLambda12(private val r: BooksReport) {
    @Composable
    operator fun ColumnScope.invoke() {
        ItemRows(r.noSale, ShopAccounts::qtyUnit, { noSaleText(it) })
    }

    companion object {
        // Stock value of an unsold item: cost times quantity
        private fun noSaleText(i: AcctItem): String {
            // Both cost and qty must be present, otherwise the text is empty. The product is
            // rounded to a whole number before formatting: cost 12.5 and qty 3 give 37.5, which
            // rounds to 38.
            return if (i.cost != null && i.qty != null) {
                PharmacyBooks.taka(Math.round(i.cost * i.qty).toDouble())
            } else {
                ""
            }
        }
    }
}

/*
 * Fills the low-stock section with rows from the BooksReport's low list, each showing
 * ShopAccounts.qtyUnit and a reorder note.
 */
package com.garreto.blood.shop.accounts

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.pharmacy.PharmacyBooks

internal class ShopAccountsContentLambda10(private val r: BooksReport) {
    @Composable
    operator fun ColumnScope.invoke() {
        ItemRows(r.low, ShopAccounts::qtyUnit, { lowReorderText(it) })
    }

    companion object {
        /**
         * Empty when the item has no lowAt; otherwise the note embeds lowAt passed through
         * PharmacyBooks.qty.
         */
        private fun lowReorderText(i: AcctItem): String =
            i.lowAt?.let { lowAt ->
                val qty = PharmacyBooks.qty(lowAt)
                tr("reorder at $qty", "$qty থাকলে আবার আনবেন")
            } ?: ""
    }
}

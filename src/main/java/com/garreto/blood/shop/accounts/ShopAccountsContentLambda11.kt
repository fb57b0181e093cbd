/*
 * Fills the expiring section with rows from the report's expiring list, showing each expiry date
 * and its remaining days, and passes true as the extra ItemRows argument.
 */
package com.garreto.blood.shop.accounts

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

internal class ShopAccountsContentLambda11(private val r: BooksReport) {
    @Composable
    operator fun ColumnScope.invoke() {
        ItemRows(r.expiring, { expiryText(it) }, { expDaysText(it) }, true)
    }

    companion object {
        private fun expiryText(item: AcctItem): String = ShopAccounts.expiryText(item.expiry)

        /**
         * A null expDays gives an empty string and any negative count reads as expired. Zero or
         * more shows the count, so 0 gives "0 days".
         */
        private fun expDaysText(i: AcctItem): String =
            i.expDays?.let { days ->
                if (days < 0L) {
                    tr("expired", "মেয়াদ শেষ")
                } else {
                    tr("$days days", "${num(days)} দিন")
                }
            } ?: ""
    }
}

/*
 * Fills the top-sales section with ranked rows from the report's topSales list, each labelled with
 * its net amount formatted by PharmacyBooks.taka.
 */
package com.garreto.blood.shop.accounts

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.garreto.blood.pharmacy.PharmacyBooks

internal class ShopAccountsContentLambda5(private val r: BooksReport) {
    @Composable
    operator fun ColumnScope.invoke() {
        RankRows(r.topSales, { netTaka(it) })
    }

    companion object {
        private fun netTaka(rank: AcctRank): String = PharmacyBooks.taka(rank.net)
    }
}

/*
 * Renders the report's top-profit items as ranked rows, each labelled with its profit formatted by
 * PharmacyBooks.taka.
 */
package com.garreto.blood.shop.accounts

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.garreto.blood.pharmacy.PharmacyBooks

internal class ProfitRankRows(private val report: BooksReport) {
    @Composable
    fun ColumnScope.Content() {
        RankRows(report.topProfit, { PharmacyBooks.taka(it.profit) })
    }
}

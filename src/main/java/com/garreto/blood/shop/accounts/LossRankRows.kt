/*
 * Renders the report's below-cost items as ranked rows inside a column, marked as bad.
 */
package com.garreto.blood.shop.accounts

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.garreto.blood.core.tr
import com.garreto.blood.pharmacy.PharmacyBooks

internal class LossRankRows(private val report: BooksReport) {
    @Composable
    fun ColumnScope.Content() {
        // The loss is negated before money formatting, and the second label gives the sold
        // quantity in English or Bengali via tr.
        RankRows(
            report.belowCost,
            { PharmacyBooks.taka(-it.loss) },
            { tr(PharmacyBooks.qty(it.lossQty) + " sold", PharmacyBooks.qty(it.lossQty) + "টা বিক্রি") },
            bad = true,
        )
    }
}

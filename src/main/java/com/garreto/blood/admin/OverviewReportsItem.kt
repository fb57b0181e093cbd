/*
 * Shows the number of reports as an overview row, and tapping the row calls onTab(1).
 */
package com.garreto.blood.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Reports queue tile. */
internal class OverviewReportsItem(
    private val overview: AdminOverview,
    private val onTab: (Int) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        // When "reports" is listed in overview.failed, the count is null; otherwise it is the size
        // of overview.reports.
        com.garreto.blood.admin.AdminRow(com.garreto.blood.R.drawable.ic_flag,
            com.garreto.blood.core.tr("Reports", "রিপোর্ট"),
            if (overview.failed.contains("reports")) null else overview.reports.size,
            onClick = { onTab(1) })
    }
}

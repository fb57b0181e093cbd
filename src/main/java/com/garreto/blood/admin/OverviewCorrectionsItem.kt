/*
 * Shows the number of date-correction requests as an overview row, and tapping the row calls
 * onTab(4).
 */
package com.garreto.blood.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Date-correction requests tile. */
internal class OverviewCorrectionsItem(
    private val overview: AdminOverview,
    private val onTab: (Int) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        // When "corrections" is listed in overview.failed, the count passed is null instead of the
        // list size.
        com.garreto.blood.admin.AdminRow(com.garreto.blood.R.drawable.ic_calendar_month,
            com.garreto.blood.core.tr("Date corrections", "তারিখ সংশোধন"),
            if (overview.failed.contains("corrections")) null else overview.corrections.size,
            onClick = { onTab(4) })
    }
}

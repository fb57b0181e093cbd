/*
 * Shows the number of support messages as an overview row, and tapping the row calls onTab(2).
 */
package com.garreto.blood.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Support messages tile. */
internal class OverviewTicketsItem(
    private val overview: AdminOverview,
    private val onTab: (Int) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        // When "tickets" is listed in overview.failed, the count is null; otherwise it is the size
        // of overview.tickets.
        com.garreto.blood.admin.AdminRow(com.garreto.blood.R.drawable.ic_forum_outline,
            com.garreto.blood.core.tr("Support messages", "সাপোর্টের বার্তা"),
            if (overview.failed.contains("tickets")) null else overview.tickets.size,
            onClick = { onTab(2) })
    }
}

/*
 * Draws the titled count at a list index as an AdminRow with the verified icon. Tapping it opens
 * the admin site, using the lifolo.admin system property when it is set and the written URL
 * otherwise.
 */
package com.garreto.blood.admin

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.garreto.blood.core.ui.openUrl

/** Overview row for a titled count; tapping it opens the admin website. */
class AdminOverviewPairItem(
    private val items: List<Pair<String, Int?>>,
    private val context: Context,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // A null count is passed to AdminRow as it is.
        val (title, count) = items.get(index)
        com.garreto.blood.admin.AdminRow(com.garreto.blood.R.drawable.ic_verified,
            title,
            count,
            onClick = { openUrl(context, System.getProperty("lifolo.admin", "https://admin-portal.example/admin")) })
    }
}

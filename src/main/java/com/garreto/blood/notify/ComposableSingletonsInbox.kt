/*
 * Defines inbox lambdas: a refresh icon, loading and empty-list items for a lazy list, and a blank
 * slot. As fields of a Kotlin object, each is created once, so callers always reuse the same
 * instances.
 */
package com.garreto.blood.notify

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.core.ui.LoadingBox

/**
 * Shared composable lambdas of the inbox screen that capture nothing from their enclosing scope.
 */
object ComposableSingletonsInbox {
    @JvmField
    val refreshIcon: @Composable () -> Unit = { AppIcon(R.drawable.ic_refresh, tr("Refresh", "রিফ্রেশ")) }

    @JvmField
    val loadingItem: @Composable LazyItemScope.() -> Unit = { LoadingBox() }

    /**
     * Fills 70% of the lazy list's viewport height at full width, so the centered empty state sits
     * within the visible area.
     */
    @JvmField
    val emptyItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            Modifier
                .fillParentMaxHeight(0.7f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            EmptyState(
                R.drawable.ic_notifications,
                tr("No notifications yet", "এখনো কোনো নোটিফিকেশন নেই"),
                null,
            )
        }
    }

    /**
     * Renders nothing; fills a composable slot that must be given but should stay blank.
     */
    @JvmField
    val emptySlot: @Composable () -> Unit = {
    }
}

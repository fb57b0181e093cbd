/*
 * Lays out the bookings list and the detail pane side by side through SplitPanes, and tags the
 * container "home_split" so UI tests can find it.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.ui.SplitPanes

/** Two panes: the bookings list beside the selected booking's detail. */
@Composable
internal fun homeBookingsPaneDetail(
    list: @Composable (() -> Unit),
    booking: HomeBooking?,
    now: Long,
    changed: (String?, String?) -> Unit,
    payTarget: String,
    pay: HomePay?,
) {
    SplitPanes(list, Modifier.testTag("home_split")) {
        // Every argument is forwarded unchanged to the detail pane.
        HomeBookingsPaneSplitPanes(booking, now, changed, payTarget, pay)
    }
}

package com.garreto.blood.doctor

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.PaneText
import com.garreto.blood.core.ui.PanePlaceholder

/** The detail pane: a placeholder until a booking is selected, then its detail card. */
@Composable
internal fun HomeBookingsPaneSplitPanes(
    booking: HomeBooking?,
    now: Long,
    changed: (String?, String?) -> Unit,
    payTarget: String,
    pay: HomePay?,
) {
    // With no booking selected, show the placeholder pane instead of the detail card.
    if (booking == null) {
        PanePlaceholder(R.drawable.ic_home_health, PaneText.pick())
    } else {
        HomeCard(padding = 22.dp) {
            HomeProDetail(booking, pay, now, true, changed, payTarget)
        }
    }
}

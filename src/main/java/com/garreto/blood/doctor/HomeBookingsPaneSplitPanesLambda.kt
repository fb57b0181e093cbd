package com.garreto.blood.doctor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda

import com.garreto.blood.R
import com.garreto.blood.core.ui.PanePlaceholder
import com.garreto.blood.core.ui.PaneText

private class HomeBookingsPaneSplitPanesLambda(
    private val booking: HomeBooking?,
    private val now: Long,
    private val changed: (String, String) -> Unit,
    private val payTarget: String,
    private val pay: MutableState<String?>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(splitPanes: ColumnScope, p1: Composer, p2: Int) {
        // Skip only when nothing changed and the composer allows skipping.
        if (p2 and 0x11 != 0x10 || !p1.skipping) {
            val booking = booking
            // With no booking selected, show the placeholder pane instead of the detail card.
            if (booking == null) {
                // Separate group keys make switching between placeholder and card replace the
                // group rather than reuse its state.
                p1.startReplaceGroup(0x2d243fa2)
                PanePlaceholder(R.drawable.ic_home_health, PaneText.pick(), null, p1, 0x0, 0x4)
                p1.endReplaceGroup()
            } else {
                p1.startReplaceGroup(0x2d25dd2b)
                HomeCard(
                    null,
                    false,
                    null,
                    null,
                    22,
                    rememberComposableLambda(
                        -0x2fc5ced,
                        HomeBookingsPaneDetailLambda(booking, now, changed, payTarget, pay),
                        p1,
                    ),
                    p1,
                    0x36000,
                    0xf,
                )
                p1.endReplaceGroup()
            }
        } else {
            p1.skipToGroupEnd()
        }
    }
}

package com.garreto.blood.doctor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.ui.SplitPanes

private class HomeBookingsPaneSplitLambda(
    private val list: @Composable (() -> Unit),
    private val booking: HomeBooking?,
    private val now: Long,
    private val changed: (String, String) -> Unit,
    private val payTarget: String,
    private val pay: MutableState<String?>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p0: Composer, p1: Int) {
        // Recompose unless the changed bits show no change and the composer is skipping.
        if (p1 and 0x3 != 0x2 || !p0.skipping) {
            SplitPanes(
                list,
                Modifier.testTag("home_split"),
                0.0f,
                rememberComposableLambda(
                    0x4fabaafe,
                    HomeBookingsPaneSplitPanesLambda(booking, now, changed, payTarget, pay),
                    p0,
                ),
                p0,
                0xc36,
                0x4,
            )
        } else {
            p0.skipToGroupEnd()
        }
    }
}

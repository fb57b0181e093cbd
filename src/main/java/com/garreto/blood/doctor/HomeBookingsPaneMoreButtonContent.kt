package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.ui.ButtonContent

private class HomeBookingsPaneMoreButtonContent(
    private val moreBusy: MutableState<Boolean>,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(textButton: RowScope, p1: Composer, p2: Int) {
        // Redrawn unless nothing changed and the composer is skipping.
        if (p2 and 0x11 != 0x10 || !p1.skipping) {
            // Passes moreBusy so the button shows when a page load is in flight.
            ButtonContent(
                moreBusy.value,
                HomeBookText.more(),
                null,
                p1,
                0x0,
                0x4,
            )
        } else {
            p1.skipToGroupEnd()
        }
    }
}

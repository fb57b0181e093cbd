package com.garreto.blood.doctor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

private class HomeBookingsPaneDetailLambda(
    private val booking: HomeBooking,
    private val now: Long,
    private val changed: (String, String) -> Unit,
    private val payTarget: String,
    private val pay: MutableState<String?>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(homeCard: ColumnScope, p1: Composer, p2: Int) {
        var dirty = p2
        // When the caller passes no change info for the scope, ask the composer whether it changed
        // and record the answer in the low bits.
        if (p2 and 0x6 == 0) {
            dirty = dirty or if (p1.changed(homeCard)) {
                0x4
            } else {
                0x2
            }
        }
        // Skip only when the scope is known unchanged and the composer allows skipping.
        if (dirty and 0x13 != 0x12 || !p1.skipping) {
            HomeProDetail(
                homeCard,
                booking,
                pay.value,
                now,
                true,
                changed,
                payTarget,
                p1,
                dirty and 0xe or 0x6000,
                0x0,
            )
        } else {
            p1.skipToGroupEnd()
        }
    }
}

package com.garreto.blood.doctor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Shows the total, then any advance already paid as a deduction, then the amount to collect now.
 * That last amount is passed in, not worked out here.
 */
internal class HomeDoneScreenTotals(
    private val total: Long,
    private val paid: Long,
    private val booking: HomeBooking,
    private val rest: Long,
) : Function3<ColumnScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        scope: ColumnScope,
        composer: Composer,
        changed: Int,
    ) {
        HomeLine(HomeBookText.total(), HomeMoney.tk(total), bold = true, size = 15)
        // The advance row is hidden when nothing was paid. Its wording changes when the pay mode
        // is "full".
        if (paid > 0L) HomeLine(HomeBookText.advanceGotLine(booking.payMode == "full"), "− ${HomeMoney.tk(paid)}", tone = "good", size = 15)
        HomeLine(HomeBookText.takeNow(), HomeMoney.tk(rest), bold = true, size = 15, highlight = true, testTag = "home_take_now")
    }
}

/*
 * Shows the payment summary: the bold total, the advance already paid, and the highlighted amount
 * still to collect.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

@Composable
internal fun HomeDoneScreenTotals(total: Long, paid: Long, booking: HomeBooking, rest: Long) {
    run {
        HomeLine(HomeBookText.total(), HomeMoney.tk(total.toDouble()), bold = true, size = 15)
        // The advance line appears only when paid is above zero, and its wording depends on
        // whether the booking's payMode is "full".
        if (paid > 0L) HomeLine(HomeBookText.advanceGotLine(booking.payMode == "full"), "− ${HomeMoney.tk(paid.toDouble())}", tone = "good", size = 15)
        HomeLine(HomeBookText.takeNow(), HomeMoney.tk(rest.toDouble()), bold = true, size = 15, highlight = true, tag = "home_take_now")
    }
}

/*
 * Draws the booking part of a home-booking screen inside a Column, reading and writing state
 * holders passed in at construction. With no booking it shows a retry row if an error message is
 * set, and nothing otherwise. Retry increments the reload counter. With a booking it draws the
 * body, a rate button, and, when cancelling is allowed, a cancel button with an optional refund
 * line. The buttons only flip state: rating sets a flag, and cancel clears the old error and
 * raises the confirmation, so the screen makes no network call itself.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.OutlinedButton

/**
 * Keeps no state of its own. Each holder belongs to the caller, while now is a fixed Long used for
 * the body and the refund text.
 */
internal class HomeBookingScreen2(
    private val now: Long,
    private val ratingDelegate: MutableState<Boolean>,
    private val bookingDelegate: MutableState<HomeBooking?>,
    private val errDelegate: MutableState<String?>,
    private val reloadDelegate: MutableIntState,
    private val cancelErrDelegate: MutableState<String?>,
    private val askingDelegate: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val booking = bookingDelegate.value
        if (booking == null) {
            if (errDelegate.value != null) {
                val message = errDelegate.value!!
                val state = reloadDelegate
                // remember with no key keeps the first lambda across recompositions. It captures
                // the reload holder, which is a constructor val.
                val onRetry = remember { { bumpReload(state) } }
                LoadFailedRow(message, onRetry)
            }
            // Returning here stops the body and every button from drawing until a booking exists.
            return
        }
        HomeBookingBody(booking, now)
        // All three must hold. For example, status "done" with canRate true but rated true shows
        // no button.
        if (booking.status == "done" && booking.canRate && !booking.rated) {
            val onRate = remember(ratingDelegate) { { openRating(ratingDelegate) } }
            Button(
                onRate,
                Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("home_rate_open")
            ) {
                Text("评价")
            }
        }
        if (booking.canCancel) {
            val borderStroke = BorderStroke(1.dp, MaterialTheme.colorScheme.error)
            val buttonColors = ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.error
            )
            val testTag = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("home_cancel")
            val onCancel = remember { { askCancel(cancelErrDelegate, askingDelegate) } }
            OutlinedButton(
                onCancel,
                testTag,
                colors = buttonColors,
                border = borderStroke
            ) {
                Text("取消预约")
            }
            // A null result means no refund text is shown under the cancel button.
            val refundLine = HomeBookText.refundLine(booking, now)
            if (refundLine != null) {
                Text(
                    refundLine,
                    modifier = Modifier.testTag("home_refund_line"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp
                )
            }
        }
    }

    companion object {
        /**
         * Because these are companion functions, the remembered lambdas capture only the holders
         * handed to them.
         */
        private fun bumpReload(state: MutableIntState) {
            state.intValue = state.intValue + 1
        }

        private fun openRating(state: MutableState<Boolean>) {
            state.value = true
        }

        // 清掉上次的取消错误,再弹出确认
        private fun askCancel(cancelErr: MutableState<String?>, asking: MutableState<Boolean>) {
            cancelErr.value = null
            asking.value = true
        }
    }
}

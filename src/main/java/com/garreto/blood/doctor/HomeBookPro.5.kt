/*
 * Shows one home-visit request to the doctor in Compose, with one layout for accepted requests and
 * another for pending ones. The detail area, the upfront-payment line and the answer buttons read
 * the same booking and pay values. The refusal state (reason text, sent flag, rejecting flag,
 * error) is held here and passed to the yes button and the reasons panel, which report updates
 * through onChanged with a booking and its pay.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.ErrorText

// Detail of a home-visit request: title, visit details, payment terms and the answer buttons.
@Composable
private fun HomeRequestDetail(
    scope: ColumnScope,
    booking: HomeBooking,
    pay: HomePay?,
    now: Long,
    accepted: Boolean,
    onChanged: (HomeBooking, HomePay?) -> Unit,
) {
    val context = LocalContext.current
    val reqScope = rememberCoroutineScope()

    // Keying on booking.id drops the reason, sent and refusing values when another booking is
    // shown, and rememberSaveable keeps them across configuration changes.
    val refusing = rememberSaveable(booking.id) { mutableStateOf(false) }
    val reason = rememberSaveable(booking.id) { mutableStateOf("") }
    val sent = rememberSaveable(booking.id) { mutableStateOf(false) }
    // Plain remember, unlike the values above, so the rejecting flag and error reset on activity
    // recreation as well as on a new booking id.
    val rejecting = remember(booking.id) { mutableStateOf(false) }
    val reqError = remember(booking.id) { mutableStateOf<String?>(null) }

    // The slot text feeds both the title and the pending answer-by line, so both show the same
    // time.
    val slot = HomeWhen.time(booking.time)
    HomeTitle(
        booking.patientName,
        if (accepted) HomeBookText.newAnswerBefore(slot) else HomeBookText.newAnswer(),
        "warn",
        if (accepted) 20 else 22,
    )

    // Detail: side-by-side tiles when accepted, a card otherwise.

    if (accepted) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each label-value pair becomes a tile, and weight(1f) gives the two tiles equal
            // shares of the row.
            listOf(
                HomeBookText.whenLabel() to HomeWhen.detail(booking.day, booking.time, now),
                HomeBookText.area() to booking.area,
            ).forEach { (k, v) ->
                Surface(
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surfaceContainerLow,
                ) {
                    Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
                        Text(k, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Text(v, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
        // Caps the money rows at 460dp so they stay readable on wide screens.
        Column(
            modifier = Modifier.widthIn(max = 460.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            HomeMoneyRows(booking)
        }
    } else {
        HomeCard(padding = 14.dp) {
            HomeField(HomeBookText.whenLabel(), HomeWhen.detail(booking.day, booking.time, now), true, "home_when")
            HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
            HomeField(HomeBookText.area(), booking.area)
            HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
            Text(HomeBookText.services(), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            HomeMoneyRows(booking)
        }
    }

    // What the patient pays up front, by payment mode.
    val total = booking.totalOrSum
    // A null advance counts as 0.0, so the line appears only for advance mode with a positive
    // amount; the !! below cannot fail because the check needs a non-null advance.
    if (pay?.mode == "advance" && (pay.advance ?: 0.0) > 0) {
        // For priced bookings the advance is capped at the total: an advance of 500 with a total
        // of 300 shows 300, while an unpriced booking shows the full 500.
        val shown = if (booking.priced) minOf(pay.advance!!, total) else pay.advance!!
        Text(
            HomeBookText.proAdvance(shown),
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.testTag("home_pro_pay"),
        )
    } else if (pay?.mode == "full" && booking.priced) {
        // Full mode shows the total only for priced bookings; unpriced full-mode bookings show no
        // payment line.
        Text(
            HomeBookText.proFull(total),
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.testTag("home_pro_pay"),
        )
    }
    // The credit box is shown in both states, after any payment line.
    HomeBox {
        CreditBox()
    }

    // Pending requests carry the answer deadline.
    if (!accepted) {
        // Only pending requests show the answer-by time; accepted ones carry it in the title
        // instead.
        Text(HomeBookText.answerBy(slot), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    // Answer buttons.
    val yesBtn: @Composable (Modifier) -> Unit = { modifier ->
        yesButton(modifier, rejecting, reason, reqError, sent, reqScope, booking, context, onChanged, refusing)
    }
    // The can't button gets only the refusing flag and the error, while the reasons panel below
    // gets the full set of state and callbacks.
    val cantBtn: @Composable (Modifier) -> Unit = { modifier -> cantButton(modifier, refusing, reqError) }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Accepted requests put yes first at a 120dp minimum width, and pending ones put can't
        // first, with both buttons taking equal halves.
        if (accepted) {
            yesBtn(Modifier.widthIn(min = 120.dp))
            cantBtn(Modifier.widthIn(min = 120.dp))
        } else {
            cantBtn(Modifier.weight(1f))
            yesBtn(Modifier.weight(1f))
        }
    }
    // The error is hidden while the reasons panel is open, because that panel is given reqError
    // too.
    if (!refusing.value) ErrorText(reqError.value)

    if (refusing.value) {
        // The test tag lets UI tests find the reasons panel.
        HomeCard(Modifier.testTag("home_reasons"), padding = 14.dp) {
            requestReasons(reason, sent, rejecting, reqError, reqScope, booking, context, onChanged)
        }
    }
}

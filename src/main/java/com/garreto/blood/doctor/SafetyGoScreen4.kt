/*
 * Draws the body of a composable page that shows, lets the user change and sends a timer-based
 * safety trip. Every piece of state is passed in by the caller; this code writes only the chosen
 * return time, the link, the error, the busy flag and the retry values. The flow is: wait for the
 * loaded safety record, require an accepted contact, work out the area, pick a return time, show
 * the preview, then call the start endpoint. Once that call returns a link, the start button is
 * replaced by the link box.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.work.WorkNav
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Body of the safety "going out" page: trust-circle check, area, return time, preview and start. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.SafetyGoBody(
    onBack: () -> Unit,
    booking: HomeBooking,
    scope: CoroutineScope,
    other: MutableState<Boolean>,
    district: MutableState<String?>,
    upazilaId: MutableState<Int?>,
    backBy: Long,
    onStarted: () -> Unit,
    mine: MutableState<SafetyMine?>,
    loadErr: MutableState<String?>,
    reload: MutableIntState,
    now: Long,
    own: MutableState<Long?>,
    hours: MutableIntState,
    err: MutableState<String?>,
    link: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    val s = SafetyText

    HomeTitle(s.leaving())

    // While the safety record is still null, only the title is drawn. A retry row appears only if
    // a load error is set.
    val current = mine.value
    if (current == null) {
        if (loadErr.value != null) {
            LoadFailedRow(loadErr.value, {
                loadErr.value = null
                // Clearing the error hides the retry row. Incrementing reload is how this code
                // asks the caller to load again.
                reload.intValue++
            })
        }
        return
    }

    // A contact that has not accepted yet counts as no contact.
    val contact = current.contact?.takeIf { !it.pending }
    // With no accepted contact the page stops here and offers only a way to the safety settings.
    if (contact == null) {
        Text(
            s.chooseFirst(),
            modifier = Modifier.testTag("safety_choose_first"),
            fontSize = 15.sp,
        )
        Box(
            modifier = Modifier.heightIn(min = 48.dp).clickable(role = Role.Button) {
                // Leaves this page first, then sets the shared navigation target to the settings
                // route.
                onBack()
                WorkNav.target.value = "settings/safety"
            },
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                s.safety(),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                textDecoration = TextDecoration.Underline,
            )
        }
        return
    }

    // Uses the booking's own area unless "other" is set, in which case it labels the chosen
    // district and upazila. The same choice is made again when the start call is sent, so that
    // call uses the values current at that moment.
    val area = if (!other.value) {
        booking.area
    } else {
        Areas.label(district.value, upazilaId.value)
    }
    HomeCard(padding = 12.dp) {
        Text(s.safetyCtx(area), fontSize = 14.sp)
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            s.whenBack(),
            fontWeight = FontWeight.SemiBold,
            fontSize = 14.sp,
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            FilterChip(
                selected = own.value == null,
                onClick = { own.value = null },
                label = { Text(s.inHours(hours.intValue)) },
            )
            FilterChip(
                selected = own.value != null,
                onClick = { if (own.value == null) own.value = now },
                label = { Text(s.ownTime()) },
            )
        }
        if (own.value != null) {
            // Quarter-hour slots, starting two quarter-hours ahead and reaching at most 12 hours out.
            val first = (Math.floorDiv(now, 900_000L) + 2) * 900_000L
            val pick = (0 until 47)
                .map { it * 900_000L + first }
                .filter { it <= now + 43_200_000L }
            HomeSelect(
                label = s.backBy(),
                value = own.value,
                options = pick,
                labelOf = { t -> HomeWhen.timeAt(t) },
                onPicked = { t -> own.value = t },
                testTag = "safety_own_time",
            )
        }
        // Shows the return time the caller worked out, not the raw custom selection.
        Text(
            s.backAt(HomeWhen.timeAt(backBy)),
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.testTag("safety_back_at"),
        )
    }
    HomeBox(modifier = Modifier.testTag("safety_preview")) {
        SafetyFlow(
            contact = contact,
            backBy = backBy,
            booking = booking,
            area = area,
        )
    }
    ErrorText(err.value)
    // While a link exists, the box is shown in place of the start button, so starting cannot be
    // pressed again.
    link.value?.let { l ->
        SafetyLinkBox(l, s.sendLink())
    } ?: Button(
        onClick = {
            if (!busy.value) {
                busy.value = true
                err.value = null
                scope.launch {
                    // Any exception thrown inside, including one from a null trip id, becomes a
                    // failure result and is not thrown further.
                    runCatching {
                        SafetyApi.server.start(
                            trip = booking.tripId!!,
                            triggers = "timer",
                            backBy = backBy,
                            area = if (!other.value) {
                                booking.area
                            } else {
                                Areas.label(district.value, upazilaId.value)
                            },
                            name = MineProfile.read()?.first ?: "",
                            blood = MineProfile.read()?.second ?: "",
                        )
                    }.also {
                        it.onSuccess { started ->
                            link.value = started
                            // The link is stored before the caller is told the trip started.
                            onStarted()
                        }
                        // Falls back to the stock message when the exception has no message.
                        it.onFailure { e -> err.value = e.message ?: s.couldNotSend() }
                    }
                    // Clears busy after either outcome so the button works again.
                    busy.value = false
                }
            }
        },
        enabled = !busy.value,
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("safety_start"),
    ) {
        if (busy.value) {
            CircularProgressIndicator()
        } else {
            Text(
                "Start now",
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

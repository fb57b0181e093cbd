/*
 * Renders the agreed-booking detail inside a column and runs its three outcome flows: not there,
 * cancel and done. Each button only sets a local flag, and that flag shows a confirm dialog or a
 * full screen. The dialog or screen calls HomeBookRepo in a coroutine, or finishes on its own,
 * then reports success through onChanged with the booking id and a status string. Dialog state is
 * keyed on booking.id, and both confirm dialogs share busy and confirmErr. The safety card and
 * safety screen are linked through a counter passed as refreshKey.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import kotlinx.coroutines.launch

/**
 * Detail for an agreed home booking: title, optional safety check-in card, the booking
 * cards, the "not there" / done / cancel actions and their confirm dialogs.
 */
@Composable
private fun ColumnScope.HomeAgreedDetail(
    booking: HomeBooking,
    l: Long,
    onChanged: (String, String) -> Unit,
    s: String
) {
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // Keying remember on booking.id throws away open dialogs and flags when a different booking is
    // shown, so a dialog never acts on the earlier booking.
    var askNotThere by remember(booking.id) { mutableStateOf(false) }
    var askCancel by remember(booking.id) { mutableStateOf(false) }
    // rememberSaveable keeps the typed cancel reason and note, and whether the done or safety
    // screens are open, across configuration changes and state restoration. The plain remember
    // flags do not survive these.
    var cancelReason by rememberSaveable(booking.id) { mutableStateOf("") }
    var cancelNote by rememberSaveable(booking.id) { mutableStateOf("") }
    // Both confirm dialogs share busy; while it is true their dismiss lambdas ignore the request,
    // so a dialog cannot close during a repo call.
    var busy by remember(booking.id) { mutableStateOf(false) }
    val err by remember(booking.id) { mutableStateOf<String?>(null) }
    var confirmErr by remember(booking.id) { mutableStateOf<String?>(null) }
    var showDone by rememberSaveable(booking.id) { mutableStateOf(false) }
    var showSafety by rememberSaveable(booking.id) { mutableStateOf(false) }
    // Incremented whenever the safety screen closes or calls its trailing callback, and passed to
    // SafetyVisitCard as refreshKey.
    var safetyRefresh by remember(booking.id) { mutableIntStateOf(0) }
    HomeTitle(
        booking.patientName,
        HomeBookText.agreedLine(
            HomeWhen.plain(
                booking.day,
                booking.time,
                l
            )
        ),
        "good"
    )
    // The safety card appears only when the "safety_checkin" feature flag is on; it is the only
    // place here that sets showSafety to true.
    if (featureOn("safety_checkin")) {
        SafetyVisitCard(booking, { showSafety = true }, refreshKey = safetyRefresh)
    }
    HomeCard(padding = 14.dp) { HomeArriveField(booking) }
    HomeCard(padding = 14.dp) { HomeContactCard(booking, s) }
    ErrorText(err)
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        if (booking.canNotThere) {
            OutlinedButton(
                {
                    // Both dialogs share confirmErr, so it is cleared before opening to avoid
                    // showing an error left from an earlier failed attempt.
                    confirmErr = null
                    askNotThere = true
                },
                Modifier
                    .weight(1f)
                    .heightIn(min = 48.dp)
                    .testTag("home_not_there")
            ) { Text(HomeBookText.notThere()) }
        }
        // Done is always shown but is enabled only when booking.canDone, while Not there is left
        // out entirely unless booking.canNotThere.
        Button(
            { showDone = true },
            Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .testTag("home_done"),
            enabled = booking.canDone
        ) {
            Text(
                HomeBookText.markDone()
            )
        }
    }
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Box(
            Modifier
                .heightIn(min = 48.dp)
                .clickable(role = Role.Button) {
                    confirmErr = null
                    askCancel = true
                }
                .padding(horizontal = 8.dp)
                .testTag("home_pro_cancel"),
            contentAlignment = Alignment.Center
        ) {
            Text(
                HomeBookText.cancelBooking(),
                color = MaterialTheme.colorScheme.error,
                fontSize = 14.sp,
                textDecoration = TextDecoration.Underline
            )
        }
    }
    if (askNotThere) {
        HomeConfirm(
            HomeBookText.notThereAsk(),
            HomeBookText.notThereText(),
            HomeBookText.notThereYes(),
            busy,
            confirmErr,
            { if (!busy) askNotThere = false }
        ) {
            // busy is set before the repo call and cleared after it. A null result means success:
            // the dialog closes and the caller gets "not_there". Any other result stays in the
            // dialog as confirmErr, and the dialog remains open for a retry.
            scope.launch {
                busy = true
                confirmErr = null
                val error = HomeBookRepo.notThere(ctx, booking.id)
                busy = false
                if (error == null) {
                    askNotThere = false
                    onChanged(booking.id, "not_there")
                } else {
                    confirmErr = error
                }
            }
        }
    }
    if (askCancel) {
        // The body text joins the patient name and the list-formatted day and time with a middle
        // dot.
        HomeConfirm(
            HomeBookText.cancelAsk(),
            "${booking.patientName} · ${HomeWhen.list(booking.day, booking.time, l)}",
            HomeBookText.cancelYes(),
            busy,
            confirmErr,
            { if (!busy) askCancel = false },
            content = {
                HomeCancelFields(
                    reason = cancelReason,
                    onReason = { cancelReason = it },
                    note = cancelNote,
                    onNote = { cancelNote = it }
                )
            }
        ) {
            scope.launch {
                busy = true
                confirmErr = null
                // Sends the reason and note as currently typed; this code does not clear them
                // after success.
                val error = HomeBookRepo.cancel(ctx, booking.id, cancelReason, cancelNote)
                busy = false
                if (error == null) {
                    askCancel = false
                    onChanged(booking.id, "cancelled")
                } else {
                    confirmErr = error
                }
            }
        }
    }
    if (showDone) {
        // The first lambda closes the screen without reporting anything, while the trailing lambda
        // closes it and reports "done".
        HomeDoneScreen(booking, { showDone = false }) {
            showDone = false
            onChanged(booking.id, "done")
        }
    }
    if (showSafety) {
        SafetyGoScreen(
            booking,
            {
                // Both the close lambda and the trailing callback bump safetyRefresh, so the card
                // gets a new refreshKey either way.
                safetyRefresh++
                showSafety = false
            }
        ) { safetyRefresh++ }
    }
}

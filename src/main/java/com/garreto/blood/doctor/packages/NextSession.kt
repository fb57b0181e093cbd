/*
 * Renders a prescription's next-session card. It loads the proposals for `rxId`, shows the newest
 * one as a coloured status line, and offers a chamber/day/time form to send a new proposal, plus a
 * confirm dialog to withdraw an open one. One `LaunchedEffect` fills `proposals` and, unless the
 * caller passed `chambers`, the provider's chambers. Every successful send or withdraw bumps
 * `reload`, which re-runs that load. Chamber, day and time are worked out again on each
 * recomposition from the remembered choices, and fall back to the first offered option when a
 * choice is unset or no longer offered.
 */
package com.garreto.blood.doctor.packages

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.appointment.OnlineGate
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** "Next session" block: the latest proposal for the prescription, a form to
 *  propose another chamber/day/time, and a withdraw for an open proposal.
 *
 *  [chambers] lets a host that already loaded the provider skip the re-fetch;
 *  [todayMs]/[nowHHMM] default to the device clock. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun NextSessionBlock(
    rxId: String,
    chambers: List<Chamber>? = null,
    todayMs: Long = PkgLogic.todayMs(),
    nowHHMM: String = PkgLogic.nowHHMM(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Only a restart key for the load effect: incrementing it forces a re-fetch, and its value is
    // never read otherwise.
    var reload by remember { mutableIntStateOf(0) }

    // Null means no list has loaded yet, so the card shows only its heading (plus a retry row
    // after a failure).
    var proposals by remember { mutableStateOf<List<Proposal>?>(null) }
    // Seeded from `chambers` without a remember key, so when a non-null list is passed the effect
    // never overwrites it.
    var providerChambers by remember { mutableStateOf(chambers) }
    var loadError by remember { mutableStateOf<String?>(null) }
    // Reading `intValue` here subscribes this composable to the counter, so a change made
    // elsewhere recomposes the card and restarts the load through the effect keys.
    val navChanged = PkgNav.changed.intValue
    val onlineRemembered = OnlineGate.rememberOn("online_chamber")

    // `rxId`, `reload` and the package navigation's change counter are the
    // effect keys, so the load re-runs when any of them changes.
    LaunchedEffect(rxId, reload, navChanged) {
        val result = try {
            // Sorted newest first, so element 0 is the proposal treated as the latest below. If
            // the chamber fetch after it fails, the new proposals stay but `loadError` is still
            // set.
            proposals = PkgApi.proposals(true, rxId)
                .sortedByDescending { it.createdAt }
            if (chambers == null) {
                // A null result from `mine()` becomes an empty list, which leads to the no-chamber
                // message.
                providerChambers = Appointments.mine()?.chambers.orEmpty()
            }
            Result.success(Unit)
        } catch (e: Throwable) {
            // Cancellation propagates; a timeout counts as a failed load.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { loadError = null }
            .onFailure { loadError = it.userText() }
    }

    // Chambers that take appointments; online ones only while the online gate is on.
    val offline = (providerChambers ?: emptyList())
        .filter { it.appointments && (!it.online || onlineRemembered) }

    // Holds the user's chamber choice by key; it stays null until a chamber is selected.
    var chamberKey by remember { mutableStateOf<String?>(null) }
    // If the stored key matches no offered chamber (for example, an online one after the gate
    // turns off), the first offered chamber is used instead.
    val chamber = offline.firstOrNull { PkgLogic.chamberKey(it) == chamberKey }
        ?: offline.firstOrNull()
    // Cleared whenever chamber or day changes, so a slot from the old choice is not carried over.
    var time by remember { mutableStateOf<String?>(null) }
    // The chosen and the picked day start over when the chamber changes.
    var day by remember(chamber?.let { PkgLogic.chamberKey(it) }) { mutableStateOf<Long?>(null) }
    var picked by remember(chamber?.let { PkgLogic.chamberKey(it) }) { mutableStateOf<Long?>(null) }
    var picking by remember { mutableStateOf(false) }
    // Non-null while a withdraw awaits confirmation; it drives the dialog at the end.
    var asking by remember { mutableStateOf<Proposal?>(null) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    PkgCard(Modifier.testTag("next_session"), true, false, 15, 14) {
        Text(
            PkgText.nextHead(),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium.copy(fontSize = 17.sp),
        )
        // While `proposals` is null the card stops after the heading; a load error adds a retry
        // row that bumps `reload`.
        val list = proposals ?: run {
            if (loadError != null) LoadFailedRow(loadError!!, { reload++ })
            return@PkgCard
        }
        // The newest proposal, whatever its status; null when the list is empty.
        val open = list.firstOrNull()

        // `NextLines.of` may give null, and then no status line is drawn.
        open?.let { p -> NextLines.of(p)?.let { (line, tone) ->
            val colour = when (tone) {
                NextLines.Hue.BROWN -> PkgColors.brown()
                NextLines.Hue.TEAL -> MaterialTheme.colorScheme.primary
                NextLines.Hue.GREEN -> PkgColors.green()
            }
            Text(
                line,
                modifier = Modifier.testTag("next_prev"),
                color = colour,
                style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 21.sp),
            )
        } }

        // Withdraw is offered only for the status "open".
        if (open?.status == "open") {
            TextButton(onClick = { asking = open }, modifier = Modifier.heightIn(min = 48.dp).testTag("next_withdraw")) {
                Text(PkgText.withdraw())
            }
        }

        // Nothing to propose once the latest proposal is accepted.
        if (open?.status == "accepted") return@PkgCard

        if (offline.isEmpty()) {
            Text(
                PkgText.noChamber(),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.testTag("next_no_chamber"),
            )
            ErrorText(error)
            return@PkgCard
        }

        // Not null here: `offline` is non-empty and `chamber` falls back to its first element.
        val chamberNow = chamber!!
        Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            FieldLabel(PkgText.chamber())
            val chamberOpts = offline.map { PkgLogic.chamberKey(it) to (if (it.online) PkgText.onlineChamber() else it.label) }
            // Choosing a chamber also clears `time`; `day` and `picked` reset through their
            // remember key.
            PkgSelect(chamberOpts, PkgLogic.chamberKey(chamberNow), { chamberKey = it; time = null }, PkgText.chamber(), Modifier, "next_chamber")
        }

        // The chamber's sitting days counted from `todayMs` and `nowHHMM`; they are the default
        // day chips.
        val families = PkgLogic.sitDays(chamberNow, todayMs, nowHHMM)
        // With no day chosen, the first sitting day is preselected. `chosenDay` is null only when
        // there are no sitting days and nothing was picked.
        val chosenDay = day ?: families.firstOrNull()
        // The chamber's sitting days, plus one picked from the calendar;
        // "another day" opens the picker.
        Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            FieldLabel(PkgText.day())
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A calendar-picked day is added as one extra chip only if it is not already a
                // sitting day, so no chip appears twice.
                for (d in families + listOfNotNull(picked?.takeIf { it !in families })) {
                    PkgChip(
                        PkgLogic.dayChip(d),
                        on = chosenDay == d,
                        onClick = { day = d; time = null },
                        modifier = Modifier.testTag("next_day"),
                    )
                }
                PkgChip(PkgText.otherDay(), on = false, onClick = { picking = true }, modifier = Modifier.testTag("next_other_day"))
            }
        }

        // Slots offered for the chosen day; empty when no day is chosen or none remain.
        val times = chosenDay?.let { PkgLogic.timeOptions(chamberNow.slots, it, todayMs, nowHHMM) }.orEmpty()
        // A remembered time not offered for the current day falls back to the first slot, or null
        // when there are none.
        val chosenTime = time?.takeIf { it in times } ?: times.firstOrNull()
        Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            FieldLabel(PkgText.time())
            if (times.isEmpty()) {
                Text(PkgText.noTimes(), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold, modifier = Modifier.testTag("next_no_times"))
            } else {
                val opts = times.map { it to PkgLogic.hourText(it) }
                PkgSelect(opts, chosenTime, { time = it }, PkgText.time(), Modifier, "next_time")
            }
        }

        Muted(PkgText.proposeHint())

        MainButton(
            PkgText.send(),
            onClick = {
                val d = chosenDay
                val t = chosenTime
                if (d == null || t == null) return@MainButton
                scope.launch {
                    busy = true; error = null
                    val result = try {
                        // A null chamber key is sent as an empty string, and the day is sent in
                        // the form built by `ymd`.
                        Result.success(PkgApi.propose(rxId, PkgLogic.chamberKey(chamberNow).orEmpty(), PkgLogic.ymd(d), t))
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        Result.failure(e)
                    }
                    result
                        .onSuccess {
                            Toast.makeText(context, PkgText.sent(), Toast.LENGTH_SHORT).show()
                            // Re-fetches, so the new proposal becomes the latest and shows in the
                            // status line.
                            reload++
                        }
                        .onFailure { error = it.userText() }
                    // Reached after either outcome, re-enabling the button.
                    busy = false
                }
            },
            enabled = chosenDay != null && chosenTime != null,
            busy = busy,
            modifier = Modifier.testTag("next_send"),
        )
        ErrorText(error)
    }

    // Opens on the current pick or else the chosen day. A null result from the picker changes
    // nothing, and dismissal only closes it.
    if (picking) {
        // Another day may be picked up to 60 days ahead.
        DatePickerPopup(
            picked ?: day,
            { picked0 ->
                if (picked0 != null) {
                    // Setting both values keeps the picked date visible as an extra chip and
                    // selects it.
                    picked = picked0
                    day = picked0
                    time = null
                }
            },
            { picking = false },
            todayMs,
            5184000000L + todayMs,
        )
    }

    // Shown while `asking` holds a proposal; any dismissal or "no" clears it.
    asking?.let { p ->
        FormDialog(
            PkgText.withdrawAsk(),
            { asking = null },
            ComposableSingletonsNextSession.withdrawText,
            {
                // `asking` is cleared before the launch, so the dialog closes at once; this path
                // never sets `busy`.
                TextButton(onClick = {
                    asking = null
                    scope.launch {
                        error = null
                        val result = try {
                            // Withdraws by proposal id; on success the reload refreshes the latest
                            // status.
                            PkgApi.cancel(p.id)
                            Result.success(Unit)
                        } catch (e: Throwable) {
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                            Result.failure(e)
                        }
                        result
                            .onSuccess {
                                Toast.makeText(context, PkgText.withdrawn(), Toast.LENGTH_SHORT).show()
                                reload++
                            }
                            .onFailure { error = it.userText() }
                    }
                }, modifier = Modifier.heightIn(min = 48.dp).testTag("next_withdraw_yes"), content = ComposableSingletonsNextSession.withdrawYesLabel)
            },
            { TextButton(onClick = { asking = null }, modifier = Modifier.heightIn(min = 48.dp), content = ComposableSingletonsNextSession.noLabel) },
        )
    }
}

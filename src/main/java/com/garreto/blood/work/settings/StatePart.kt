/*
 * Renders a status card for a user's business units, with controls to reopen, pause or end a day
 * off. BizStatePart reads the shared summary and the WorkViewModel UI state, builds this user's
 * rows for today, and hands everything to BizStateContent. BizStateContent keeps only owned,
 * approved units and picks a headline per unit by role and holiday flag. Reopening and pausing go
 * through the caller's onSetStatus callback. Ending a day off runs locally in a coroutine, with
 * its own busy flag and error, and calls onChanged when it succeeds.
 */
package com.garreto.blood.work.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.userText
import com.garreto.blood.pharmacy.Pharmacies
import com.garreto.blood.work.BankHeadLine
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.MyBizList
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.PauseDialog
import com.garreto.blood.work.ShopFacts
import com.garreto.blood.work.ShopHeadLine
import com.garreto.blood.work.WorkBiz
import com.garreto.blood.work.WorkStatusApi
import com.garreto.blood.work.WorkSummary
import com.garreto.blood.work.WorkUnit
import com.garreto.blood.work.WorkViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * State card for a business: the switch itself is the pharmacy state engine (`WorkViewModel`).
 * Only business roles (`pharmacy`/`lab`/`bloodbank`) get the card.
 */
@Composable
fun BizStatePart(biz: MyBiz) {
    val summary = MyWork.summary.value
    val viewModel: WorkViewModel = viewModel()
    val ui = viewModel.ui
    // A live value of any kind counts as live; the flag only feeds WorkStatusApi.canPause for shop
    // units.
    val live = ui.live != null
    // The rows come from MyBizList.rowsOf, using the items that ui.today picks out of the same
    // summary later passed as s.
    BizStateContent(
        role = biz.role, rows = MyBizList.rowsOf(biz, ui.today(summary).items), s = summary, live = live,
        busyId = ui.busyId, error = ui.error,
        onSetStatus = { unit, status, until -> viewModel.setStatus(unit, status, until) },
        onChanged = { viewModel.afterChange() },
    )
}

/** Presentation body: the caller supplies the rows, the summary [s], live state and the actions. */
@Composable
fun BizStateContent(
    role: String,
    rows: List<WorkBiz>,
    s: WorkSummary,
    live: Boolean,
    busyId: String?,
    error: String?,
    onSetStatus: (WorkUnit, String, Long?) -> Unit,
    onChanged: () -> Unit,
    now: Long = System.currentTimeMillis(),
) {
    // Only approved units the user owns.
    val units = rows.filter {
        // A null listingStatus counts as approved, so only an explicit non-approved status hides a
        // unit.
        it.access == "owner" && (it.listingStatus == null || it.listingStatus == "approved")
    }.flatMap { it.units }
    // For an unsupported role, or when nothing passes the filter, nothing is drawn and no state
    // below is created.
    if (units.isEmpty() || role !in setOf("pharmacy", "lab", "bloodbank")) return

    // Coroutines launched here belong to the composition, so leaving the screen cancels an
    // unfinished end-day-off request.
    val scope = rememberCoroutineScope()
    // Holds the unit whose pause dialog is open; null means no dialog.
    var pausing by remember { mutableStateOf<WorkUnit?>(null) }
    // Ending a day off: request in flight and its error.
    var endingDayOff by remember { mutableStateOf(false) }
    // Cleared at the start of each new attempt, so a stale error vanishes while the next request
    // runs.
    var endDayOffError by remember { mutableStateOf<String?>(null) }

    Card(
        Modifier.fillMaxWidth().testTag("state_part"),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(StatePartText.title(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            units.forEach { unit ->
                // A blood bank on holiday shows its day-off line; other roles show the shop headline.
                if (role == "bloodbank" && unit.holiday) {
                    BankDayOffLine(unit, onChanged, true)
                } else if (role != "bloodbank") {
                    // Facts are looked up by role and unit id in the summary s.
                    val facts = ShopFacts.of(role, unit.id, s)
                    // While any end-day-off request runs, every shop headline is marked busy, not
                    // only the unit being changed.
                    ShopHeadLine(
                        unit, facts, busyId == unit.id || endingDayOff, now,
                        { onSetStatus(unit, "open", null) },
                        { pausing = unit },
                        {
                            // The guard stops a second tap from starting a parallel request while
                            // one is pending.
                            if (!endingDayOff) {
                                endingDayOff = true
                                endDayOffError = null
                                scope.launch {
                                    // failure is null on success, otherwise the caught Throwable,
                                    // so a single branch below handles both outcomes.
                                    val failure = try {
                                        Pharmacies.endDayOff(role, unit.id)
                                        null
                                    } catch (e: Throwable) {
                                        // Cancellation propagates; a timeout counts as a failure.
                                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                        e
                                    }
                                    // On success, onChanged lets the caller refresh; on failure,
                                    // userText turns the exception into the message shown below.
                                    if (failure == null) onChanged() else endDayOffError = userText(failure)
                                    endingDayOff = false
                                }
                            }
                        },
                        WorkStatusApi.canPause(role, live),
                        true,
                    )
                } else {
                    // a blood bank that is not on holiday
                    val bank = s.bloodBanks.firstOrNull { it.id == unit.id }
                    // If the summary has no entry with this unit's id, the bank unit shows no
                    // line. The second argument is true only when more than one unit is shown.
                    if (bank != null) BankHeadLine(bank, units.size > 1, now, onChanged, true)
                }
            }
            // The day-off error, if any, takes precedence over the screen's error.
            ErrorText(endDayOffError ?: error)
        }
    }

    // The dialog sits outside the Card. Confirming clears pausing, then sends "paused" with the
    // chosen until time; dismissing only clears it.
    pausing?.let { unit ->
        PauseDialog(unit.role, { until -> pausing = null; onSetStatus(unit, "paused", until) }, { pausing = null }, now)
    }
}

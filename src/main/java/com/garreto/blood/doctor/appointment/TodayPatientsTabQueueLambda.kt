/*
 * Renders the queue column of the today-patients screen as a scrollable Compose column. It holds
 * no state of its own: it reads the MutableState holders and callbacks passed to its constructor.
 * Each composition shows the header and an optional tally, then picks one of four branches from
 * shown and errorMsgState: a retry row, nothing, an empty state with a walk-in button, or one card
 * per chamber. Taps write back into the shared holders, which triggers the next recomposition.
 * Picking and queue operations are handed to TodayPatientsTab_pick and TodayPatientsTab_onOp,
 * together with the scope and busy flags.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.doctor.packages.PkgQueueState
import com.garreto.blood.work.OneLineEmpty
import kotlinx.coroutines.CoroutineScope

/**
 * Queue column of TodayPatientsTab: header, today's counts, the load state
 * and one card per chamber.
 */
internal class TodayPatientsTabQueueLambda(
    private val header: @Composable () -> Unit,
    private val paneRow: Pair<QueueChamber, QueueRow?>?,
    private val shown: List<QueueChamber>?,
    private val shownError: String?,
    private val countsState: MutableState<TodayCounts?>,
    private val errorMsgState: MutableState<String?>,
    private val reloadState: MutableIntState,
    private val placesState: MutableState<Collection<*>>,
    private val walkinAtState: MutableState<String?>,
    private val addingState: MutableState<Boolean>,
    private val desk: QueueDesk,
    private val two: Boolean,
    private val pickedState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val doctorUid: String?,
    private val listState: MutableState<Boolean>,
    private val writingState: MutableState<Boolean>,
    private val historyState: MutableState<Boolean>,
    private val arrivedState: MutableState<Boolean>,
    private val pq: PkgQueueState,
    private val pkgBusy: String?,
    private val busyState: MutableState<Boolean>,
    private val openTagState: MutableState<String?>,
    private val feeErrState: MutableState<Pair<String, String>?>,
    private val rowKey: (QueueChamber, QueueRow) -> String?,
    private val feeState: MutableState<String?>,
    private val removingState: MutableState<Boolean>,
) {
    /**
     * Reading the .value of the holders during composition subscribes this column to them, so any
     * later write recomposes it; m is the caller's modifier, extended here with scrolling, padding
     * and a test tag.
     */
    @Composable
    operator fun invoke(
        m: Modifier,
    ) {
        // verticalScroll is applied before padding, so the 16dp inset scrolls with the content
        // instead of staying fixed at the edges.
        Column(
            m.verticalScroll(rememberScrollState()).padding(16.dp).testTag("today_patients"),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            header()
            // Same-day patient tally beside the header.
            val countsNow = countsState.value
            // A null countsState leaves out the tally line entirely, with no placeholder.
            if (countsNow != null) {
                Text(TodayCountsApi.text(countsNow), Modifier.testTag("assist_today_counts"),
                    fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
            }
            when {
                // No pane row: the shown list's own error.
                paneRow == null && shown != null ->
                    ErrorText(shownError)
                else -> Unit
            }
            when {
                // whole-load failure
                shown == null && errorMsgState.value != null -> {
                    // This branch is reached only when shown is null and an error message is set,
                    // so errMsg is non-null when read here.
                    val errMsg = errorMsgState.value
                    // Retry clears the error first and then bumps reloadState, for example from 2
                    // to 3. The owner can watch that counter change to start a reload. remember
                    // with no keys keeps one lambda across recompositions, and it writes to the
                    // captured holders.
                    val retryFail = remember { { errorMsgState.value = null; reloadState.value += 1 } }
                    LoadFailedRow(errMsg, retryFail)
                }
                // A null shown with no error draws nothing below the header and tally.
                shown == null -> Unit
                // From here on shown is smart-cast to non-null, so isEmpty and size need no null
                // checks.
                shown.isEmpty() -> {
                    // Walk-in is also offered on the empty state.
                    if (placesState.value.isNotEmpty()) Row(horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                        // walkinAtState is set to null here, which is the same value onWalkin
                        // below uses when there is only one chamber.
                        val walkinEmpty = remember { { walkinAtState.value = null; addingState.value = true } }
                        WalkinAddButton(walkinEmpty)
                    }
                    // The empty notice is drawn even when the walk-in row above is hidden because
                    // placesState is empty.
                    OneLineEmpty(TodayText.none())
                }
                else -> {
                    // Chambers are labelled only when there is more than one.
                    if (shown.size > 1) Text(TodayText.title(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    // Chamber titles appear only when there are two or more chambers; with a
                    // single chamber, the card stands alone without a label.
                    shown.forEach { chamber ->
                        if ((shown.size > 1)) Text(chamber.label, Modifier.padding(top = 4.dp), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                        // id is taken from the pane row only when its chamberKey matches this
                        // chamber; otherwise it is null, so at most one card receives it. onWalkin
                        // is null when placesState is empty. With several chambers it records this
                        // chamber's key before opening the add flow.
                        TodayChamberCard(
                            chamber = chamber,
                            busyIn = TodayPatientsTab_busyIn(pkgBusy, busyState, chamber),
                            desk = desk,
                            two = two,
                            id = (paneRow?.takeIf({ it.first.chamberKey == chamber.chamberKey })?.second?.id),
                            selectedId = openTagState.value,
                            pair = feeErrState.value,
                            onFee = remember(pickedState, chamber) { { r: QueueRow -> pickedState.value = rowKey(chamber, r) } },
                            onOpen = remember { { r: QueueRow ->
                                feeErrState.value = null
                                // This toggles the open row: tapping the row that is already open
                                // sets openTagState to null, and tapping another row stores that
                                // row's id. Any fee error is cleared beforehand.
                                openTagState.value = (r.id.takeIf({ openTagState.value != it }))
                            } },
                            onPick = remember(scope, doctorUid, listState, chamber) { { r: QueueRow, k: String ->
                                TodayPatientsTab_pick(scope, busyState, feeErrState, doctorUid, listState, openTagState, chamber, r, k)
                            } },
                            onOp = remember(scope, doctorUid, writingState, historyState, desk, arrivedState, pq, chamber) { { op: TodayOp, row: QueueRow? -> TodayPatientsTab_onOp(desk, pq, doctorUid, scope, busyState, errorMsgState, reloadState, writingState, historyState, feeState, removingState, arrivedState, op, chamber, row) } },
                            onWalkin = if (placesState.value.isNotEmpty()) remember(shown, chamber) { { walkinAtState.value = (if (shown.size > 1) chamber.chamberKey else null); addingState.value = true } } else { null },
                        )
                    }
                }
            }
        }
    }
}

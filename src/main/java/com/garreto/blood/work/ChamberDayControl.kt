/*
 * Draws a chamber's day controls: one absence card for each chamber that has absences, and one row
 * of Open, Paused and Closed switches for each work unit. Each public composable reads its state
 * from WorkViewModel and hands it to a Content composable, which gets all of its state and
 * callbacks as parameters. A tap on Open or Closed calls onSet directly. A tap on Paused first
 * opens the pause dialog through the local pausing state, and onSet runs once a return time is
 * picked. When the view model sets closeAsk, a confirm dialog appears; confirming calls
 * closeWithBookings and dismissing calls dismissCloseAsk.
 */
package com.garreto.blood.work

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.dashedOutline
import kotlin.Pair

// Statuses for which the Open button shows as selected.
private val OPEN_ANY = setOf("open", "later", "done")

/** Absence cards for the chambers of [biz] that have absences. */
@Composable
fun ChamberAbsenceCards(biz: MyBiz?) {
    // viewModel() returns the WorkViewModel of the nearest ViewModelStoreOwner, so these controls
    // share one model with the rest of that screen.
    val model: WorkViewModel = viewModel()
    // A null biz, or a null result from rowsOf, gives an empty list, so no cards are drawn.
    val rows = (if (biz != null) MyBizList.rowsOf(biz, model.ui.today(MyWork.summary.value).items) else null).orEmpty()
    // remember(model) keeps the same method reference across recompositions, so onChanged stays
    // equal for as long as the model is the same.
    ChamberAbsenceCardsContent(rows = rows, onChanged = remember(model) { model::afterChange })
}

/**
 * Takes its rows and callback as parameters, so it can be shown without a view model.
 */
@Composable
fun ChamberAbsenceCardsContent(
    rows: List<WorkBiz>,
    onChanged: () -> Unit,
) {
    for (biz in rows) {
        // Only chamber rows with at least one absence day get a card; every other row is skipped.
        if (biz.role != "chamber" || biz.absence.isEmpty()) continue
        // doctorUid is the row's id only when access is "assistant"; for any other access it is
        // null.
        AbsenceCard(
            days = biz.absence,
            doctorUid = if (biz.access == "assistant") biz.id else null,
            onChanged = onChanged,
        )
    }
}

/**
 * Day state switches for the chambers in [units]: one row of Open/Paused/Closed
 * per unit, labelled by name when there is more than one. Tapping Paused (shown
 * only when pausing is allowed) opens the return-time picker.
 *
 * [now] feeds the state line that explains the current state.
 */
@Composable
fun ChamberDayControls(units: List<WorkUnit>, now: Long = System.currentTimeMillis()) {
    // Returns before looking up the view model, so an empty list draws nothing at all.
    if (units.isEmpty()) return
    val model: WorkViewModel = viewModel()
    val ui = model.ui
    // Pausing is offered only while ui.live is non-null, and the result also depends on what
    // canPause allows for "chamber".
    val canPause = WorkStatusApi.canPause("chamber", enabled = ui.live != null)
    ChamberDayControlsContent(
        units = units,
        canPause = canPause,
        busyId = ui.busyId,
        now = now,
        onSet = { u, st, l -> model.setStatus(u, st, l) },
        statusError = ui.statusError,
        closeAsk = ui.closeAsk,
        onCloseWithBookings = model::closeWithBookings,
        onDismissAsk = model::dismissCloseAsk,
    )
}

@Composable
fun ChamberDayControlsContent(
    units: List<WorkUnit>,
    canPause: Boolean,
    busyId: String?,
    now: Long,
    onSet: (WorkUnit, String, Long?) -> Unit,
    statusError: Pair<String, String>? = null,
    closeAsk: Pair<WorkUnit, String>? = null,
    onCloseWithBookings: () -> Unit = {},
    onDismissAsk: () -> Unit = {},
) {
    // Name headers appear only with two or more units; a single unit gets its row with no label.
    val multi = units.size > 1
    // Holds the unit whose pause dialog is open. It lives in this composition, not in the view
    // model, and null means no dialog.
    var pausing by remember { mutableStateOf<WorkUnit?>(null) }
    val scheme = MaterialTheme.colorScheme
    // Paused uses the shared pause colours, closed the error colours.
    val pauseColors = pauseColors()
    val pausedContainer = pauseColors.second
    val pausedContent = pauseColors.third
    // A disabled state button looks OFF unless it's the current one.
    Column(modifier = Modifier.fillMaxWidth().testTag("queue_day_controls"), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        for (unit in units) {
            // Only the unit whose id matches busyId has its buttons disabled; the other units stay
            // usable.
            val isBusy = busyId == unit.id
            Column(
                modifier = Modifier.fillMaxWidth().testTag("queue_day_${unit.id}"),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                if (multi) {
                    Text(
                        DayControlText.todayAt(unit.name),
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.testTag("queue_day_label_${unit.id}"),
                    )
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    val text = WorkText
                    // Open shows as selected for "open", "later" or "done". A tap sends "open"
                    // with no time, unless Open is already selected.
                    StateButton(
                        label = text.open(),
                        icon = R.drawable.ic_check_circle,
                        selected = unit.status in OPEN_ANY,
                        containerColor = scheme.tertiaryContainer,
                        contentColor = scheme.onTertiaryContainer,
                        enabled = !isBusy,
                        testTag = "work_set_open_${unit.id}",
                    ) { onSet(unit, "open", null) }
                    // When pausing is not allowed the button is left out, and Open and Closed
                    // split the row's width between them. A tap here sets pausing instead of
                    // calling onSet.
                    if (canPause) StateButton(
                        label = text.paused(),
                        icon = R.drawable.ic_schedule,
                        selected = unit.status == "paused",
                        containerColor = pausedContainer,
                        contentColor = pausedContent,
                        enabled = !isBusy,
                        testTag = "work_set_paused_${unit.id}",
                    ) { pausing = unit }
                    StateButton(
                        label = text.closed(),
                        icon = R.drawable.ic_close,
                        selected = unit.status == "closed",
                        containerColor = scheme.errorContainer,
                        contentColor = scheme.onErrorContainer,
                        enabled = !isBusy,
                        testTag = "work_set_closed_${unit.id}",
                    ) { onSet(unit, "closed", null) }
                }
                // statusError pairs a unit id with a message, so an error appears only under the
                // unit it belongs to.
                ErrorText(statusError?.takeIf { it.first == unit.id }?.second)
                // The explanation line is built from the status, the pause end, now and opensAt,
                // which is passed as laterUntil.
                BizStateLine(
                    StateWhys.chamber(unit.status, unit.pausedUntil, now, laterUntil = unit.opensAt),
                    null,
                    tag = "queue_day_state_${unit.id}",
                )
            }
        }
    }
    // onPick clears pausing before calling onSet, so the dialog closes and the picked end time
    // goes out with status "paused".
    pausing?.let { unit ->
        PauseDialog(
            unit.role,
            onPick = { ends ->
                pausing = null
                onSet(unit, "paused", ends)
            },
            onDismiss = { pausing = null },
            now = now,
        )
    }
    // Asks before closing a chamber that still has bookings.
    closeAsk?.let { (_, text) ->
        FormDialog(
            title = DayControlText.closeAskTitle(),
            onDismiss = onDismissAsk,
            content = {
                Text(text, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.testTag("close_bookings_text"))
            },
            confirmButton = {
                TextButton(onClick = onCloseWithBookings, modifier = Modifier.testTag("close_bookings_go")) {
                    Text(DayControlText.closeAndCancel())
                }
            },
            dismissButton = { TextButton(onClick = onDismissAsk) { Text(com.garreto.blood.core.cancelVerb()) } },
        )
    }
}

/**
 * Draws one radio-style option. Its look depends on whether it is selected, enabled, or disabled
 * and not current.
 */
@Composable
private fun RowScope.StateButton(
    label: String,
    icon: Int,
    selected: Boolean,
    containerColor: Color,
    contentColor: Color,
    enabled: Boolean,
    testTag: String,
    onClick: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val shape = RoundedCornerShape(12.dp)
    // offline is true only for a disabled button that is not the current state; a disabled current
    // state keeps its filled colours.
    val offline = !enabled && !selected
    // Only the selected button takes the state's container colour; all the others use the surface
    // colour.
    val fill = when {
        selected -> containerColor
        else -> scheme.surface
    }
    val ink = when {
        selected -> contentColor
        offline -> scheme.onSurfaceVariant
        else -> scheme.onSurface
    }
    // weight(1f) gives each button an equal share of the row: a third each with three buttons, a
    // half each with two. Offline buttons get a dashed outline.
    val modifier = Modifier
        .weight(1f, fill = true)
        .heightIn(min = 48.dp)
        .let { if (offline) it.dashedOutline(shape, scheme.outline) else it }
        .testTag(testTag)
    // Only unselected, enabled buttons get the 1dp outlineVariant border; offline buttons rely on
    // the dashed outline and selected ones have no border.
    Surface(
        modifier = modifier.selectable(
            selected = selected,
            enabled = enabled,
            role = Role.RadioButton,
            // Tapping the current state does nothing.
            onClick = { if (!selected) onClick() },
        ),
        shape = shape,
        color = fill,
        contentColor = ink,
        border = if (!selected && !offline) BorderStroke(1.dp, scheme.outlineVariant) else null,
    ) {
        // A selected button swaps its state icon for a done tick in its content colour.
        Row(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A selected icon takes the state's content colour; an unselected icon mutes.
            AppIcon(if (selected) R.drawable.ic_done else icon, null, Modifier.size(18.dp), if (selected) contentColor else scheme.onSurfaceVariant)
            Spacer(Modifier.width(6.dp))
            // The label stays on one line and turns bold when its button is selected.
            Text(
                label,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                maxLines = 1,
            )
        }
    }
}

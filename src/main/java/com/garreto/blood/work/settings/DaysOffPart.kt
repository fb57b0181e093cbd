/*
 * Manages a business's day-off and special-hours date ranges on settings screens. DayRangesPart
 * loads the list from DayRangesApi under a reload counter and passes it to DayRangesContent for
 * display. It also hosts two modal flows that both end by incrementing that counter: the edit
 * dialog, which creates or patches a range, and the remove confirmation, which removes a range or
 * ends one that has already started. DayRangeDialog keeps its own draft state and limits date
 * picks to a window measured from the start day. BankDayOffLine shows a unit's paused state and,
 * in the state part, calls UnitApi.bankDaysOff. Every network call rethrows ordinary coroutine
 * cancellation but turns timeouts and other failures into user text.
 */
package com.garreto.blood.work.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.account.TimePickerPopup
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.doctor.Weekdays
import com.garreto.blood.work.BizStateLine
import com.garreto.blood.work.StateWhy
import com.garreto.blood.work.WorkText
import com.garreto.blood.work.WorkUnit

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Milliseconds in one day (24 × 60 × 60 × 1000); day values in this file are millisecond
 * timestamps, so day arithmetic adds multiples of this.
 */
private const val DAY_MS = 86_400_000L
/**
 * 365 days in milliseconds; neither date picker allows a day later than today plus this.
 */
private const val YEAR_MS = 31_536_000_000L

/**
 * Строка «выходные» для точки [r]; в части состояния ([statePart])
 * ещё и с действием завершения.
 */
@Composable
fun BankDayOffLine(
    r: WorkUnit,
    onDone: () -> Unit = {},
    statePart: Boolean = false,
) {
    // Scope tied to the composition, so a running bank request is cancelled if the line leaves the
    // screen.
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    // Failure text of the last bank request, shown by ErrorText below and cleared when a new
    // request starts.
    val err = remember { mutableStateOf<String?>(null) }
    val until = r.pausedUntil
    // Shows the paused-until day when the unit has one, otherwise the generic days-off title.
    val why = StateWhy(
        "off",
        until?.let { WorkText.daysOff(it) } ?: DayRangeText.daysTitle(),
        "endDays",
    )
    // Only the state part gets a request action; elsewhere null is passed, so BizStateLine shows
    // the state without the end action.
    val act = if (statePart) {
        { _: String ->
            if (!busy.value) {
                busy.value = true
                err.value = null
                scope.launch { bankDayOffLineRemove(r, onDone, err, busy) }
            }
            // The if has no else branch, so Unit is returned explicitly to match the lambda's
            // type.
            Unit
        }
    } else {
        null
    }
    BizStateLine(
        why = why,
        run = act,
        busy = busy.value,
        tag = (if (statePart) "state_part_bank_" else "bank_dayoff_") + r.id,
    )
    ErrorText(err.value)
}

/**
 * Loads and edits the day ranges of one business given by kind and bizId; special switches between
 * days off and special hours, and every API call passes it along with kind and bizId.
 */
@Composable
fun DayRangesPart(
    kind: String,
    bizId: String,
    special: Boolean = false,
    /** Заголовок блока; null — стандартный. */
    title: String? = null,
    /** Вызывается после сохранения или удаления интервала. */
    onChanged: () -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    // Keyed by kind, bizId and special, so switching to another business or list drops the old
    // data instead of showing it under the new key.
    var data by remember(kind, bizId, special) { mutableStateOf<DayRanges?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    // Incrementing this counter restarts the LaunchedEffect below; retry, save and remove all use
    // it to refetch.
    val reloadState = remember { mutableIntStateOf(0) }
    var reload by reloadState
    // Message of the last successful save or removal, shown above the list.
    val infoState = remember { mutableStateOf<String?>(null) }
    val info by infoState
    // Range open in the edit dialog; one with a blank id stands for a new range.
    val editingState = remember { mutableStateOf<DayRange?>(null) }
    var editing by editingState
    val removingState = remember { mutableStateOf<DayRange?>(null) }
    var removing by removingState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val actErrState = remember { mutableStateOf<String?>(null) }
    var actErr by actErrState
    // Runs on first composition and again when any key changes; the previous run is cancelled
    // first, and its CancellationException is rethrown below rather than shown as an error.
    LaunchedEffect(kind, bizId, special, reload) {
        try {
            data = DayRangesApi.list(kind, bizId, special)
            err = null
        } catch (e: Throwable) {
            if (e is CancellationException &&
                e !is TimeoutCancellationException
            ) throw e
            err = e.userText()
        }
    }
    val d = data
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The failure row appears only while nothing has loaded; if a later reload fails, the old
        // list stays on screen and err is not shown.
        if (d == null) {
            err?.let { LoadFailedRow(it, { reload++ }) }
        } else {
            // While a reload is running, the list shows the previous data until the new response
            // replaces it.
            DayRangesContent(
                kind = kind,
                special = special,
                d = d,
                info = info,
                onAdd = {
                    actErr = null
                    editing = DayRange("", 0L, 0L, "", false)
                },
                onEdit = {
                    actErr = null
                    editing = it
                },
                onRemove = {
                    actErr = null
                    removing = it
                },
                title = title,
            )
        }
    }
    // Uses the server's today once data has loaded, otherwise local UTC midnight; this value
    // decides whether a range has started and bounds the date pickers.
    val today = d?.today ?: Rules.todayUtcMidnight()
    val range = editing
    if (range != null) {
        DayRangeDialog(
            r = range,
            special = special,
            today = today,
            busy = busy,
            err = actErr,
            onSave = { fromDay, toDay, rangeNote, open24, openAt, closeAt ->
                busy = true
                actErr = null
                scope.launch {
                    saveDayRange(
                        kind, bizId, special, range, fromDay, toDay, rangeNote, open24, openAt, closeAt,
                        onChanged, editingState, infoState, reloadState, actErrState, busyState,
                    )
                }
            },
            onDismiss = { editing = null },
        )
    }
    val rm = removing
    if (rm != null) {
        // Уже начавшийся интервал не удаляют, а завершают.
        val started = rm.fromDay < today
        AlertDialog(
            onDismissRequest = { removing = null },
            confirmButton = {
                DayRangeRemoveConfirmContent(
                    scope, kind, bizId, special, rm, onChanged, busyState, actErrState, removingState,
                    infoState, reloadState, started,
                )()
            },
            dismissButton = { DayRangeRemoveDismissButton(removingState)() },
            title = {
                Text(
                    if (started) DayRangeText.endNow()
                    else if (special) DayRangeText.removeSpecialAsk()
                    else DayRangeText.removeAsk()
                )
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Removal shows the range's own line so the user sees what will be deleted;
                    // ending shows a fixed question.
                    Text(if (started) DayRangeText.endAsk() else DayRangeText.line(rm, special))
                    ErrorText(actErr)
                }
            },
        )
    }
}

/** Список интервалов + кнопка «добавить». */
@Composable
fun DayRangesContent(
    kind: String,
    special: Boolean,
    d: DayRanges,
    info: String?,
    onAdd: () -> Unit,
    onEdit: (DayRange) -> Unit,
    onRemove: (DayRange) -> Unit,
    title: String? = null,
) {
    val scheme = MaterialTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag(if (special) "special_hours_part" else "days_off_part"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // A title supplied by the caller wins; otherwise the list type picks the default.
        Text(
            title
                ?: if (special) DayRangeText.specialTitle()
                else DayRangeText.daysTitle(),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        // The days-off note depends on kind; the special-hours note does not.
        SmallNote(if (special) DayRangeText.specialNote() else DayRangeText.daysNote(kind))
        InfoText(info)
        // The empty-list text is shown in addition to the add button below it.
        if (d.items.isEmpty()) {
            Text(
                if (special) DayRangeText.specialNone() else DayRangeText.daysNone(),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.testTag("ranges_none"),
            )
        }
        // Each iteration binds its own it, so the onEdit and onRemove lambdas capture that row's
        // range.
        for (it in d.items) {
            Card(
                modifier = Modifier.fillMaxWidth().testTag("range_row"),
                colors =
                    CardDefaults.cardColors(
                        containerColor = scheme.surfaceContainerLow,
                    ),
            ) {
                with(DayRangeCardContent(special, it, scheme, onEdit, d, onRemove)) { invoke() }
            }
        }
        // Больше лимита добавить нельзя — кнопка отключается.
        val can = d.items.size < d.max
        OutlinedButton(
            onClick = onAdd,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .testTag("range_add"),
            enabled = can,
        ) {
            ButtonContent(
                false,
                if (special) DayRangeText.addSpecial() else DayRangeText.addDays(),
                R.drawable.ic_add,
            )
        }
    }
}

/**
 * Окно добавления/правки интервала. Конец выбирается не дальше
 * maxDays дней от начала: 90 для особых часов, 60 для выходных.
 * У уже начавшегося сохранённого интервала дату начала не меняют.
 */
@Composable
private fun DayRangeDialog(
    r: DayRange,
    special: Boolean,
    today: Long,
    busy: Boolean,
    err: String?,
    onSave: (Long, Long, String, Boolean, String, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Limit on range length in days, counted including the start day.
    val maxDays = if (special) 90 else 60
    // Drafts are read from r once, when the dialog enters composition; zero or negative days mean
    // unset, so a new range opens with both dates empty.
    val from = remember { mutableStateOf<Long?>(if (r.fromDay <= 0L) null else r.fromDay) }
    var fromDay by from
    val to = remember { mutableStateOf<Long?>(if (r.toDay <= 0L) null else r.toDay) }
    var toDay by to
    val note = remember { mutableStateOf(r.note) }
    val open24 = remember { mutableStateOf(r.open24) }
    val openAtState = remember { mutableStateOf(r.openAt) }
    var openAt by openAtState
    val closeAtState = remember { mutableStateOf(r.closeAt) }
    var closeAt by closeAtState
    // 0 — ничего, 1 — дата начала, 2 — дата конца, 3 — время открытия, 4 — время закрытия.
    val pickState = remember { mutableIntStateOf(0) }
    var picker by pickState
    val localErr = remember { mutableStateOf<String?>(null) }
    // A saved range whose start lies before today cannot change its start; the range 1 until today
    // excludes an unset start (0) and today itself.
    val startLocked = r.id.isNotBlank() && r.fromDay in 1L until today
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            DaysOffPartKtDayRangeDialog1(busy, special, onSave, from, to, open24, openAtState, closeAtState, localErr, note)
        },
        dismissButton = {
            TextButton(onDismiss) {
                Text(com.garreto.blood.core.cancelVerb())
            }
        },
        title = {
            Text(
                if (r.id.isBlank()) {
                    if (special) DayRangeText.addSpecial() else DayRangeText.addDays()
                } else {
                    if (special) DayRangeText.editSpecial() else DayRangeText.editDays()
                }
            )
        },
        text = {
            DayRangeDialogBody(
                startLocked, maxDays, special, err.orEmpty(), pickState, from, to, open24, openAtState,
                closeAtState, note, localErr,
            )
        },
    )
    when (picker) {
        1, 2 -> {
            val startPick = picker == 1
            // The start can be any day from today onward; the end can be neither before the start
            // nor before today, which matters when a locked start lies in the past.
            val minDay = if (startPick) today else maxOf(fromDay ?: today, today)
            // Example: for days off (maxDays 60) with fromDay D, the latest end is D + 59 days, so
            // D through D+59 covers 60 days; the one-year cap applies if it is earlier.
            val maxDay =
                if (startPick) today + YEAR_MS
                else minOf((maxDays - 1) * DAY_MS + (fromDay ?: today), today + YEAR_MS)
            // The popup opens on the current value or, when that is unset, on the earliest allowed
            // day.
            val initial = (if (startPick) fromDay else toDay) ?: minDay
            DatePickerPopup(
                initial,
                { picked: Long ->
                    picker = 0
                    if (picked != null) {
                        if (startPick) {
                            fromDay = picked
                            // Конец вне допустимого окна — сдвигаем на начало.
                            val end = toDay
                            // Example: with maxDays 60, an end at D+70 and a new start at D+5, the
                            // limit is D+64, so the end moves to D+5.
                            if (end == null || end < picked || end > (maxDays - 1) * DAY_MS + picked) {
                                toDay = picked
                            }
                        } else {
                            toDay = picked
                        }
                    }
                },
                { picker = 0 },
                minDay,
                maxDay,
            )
        }
        3, 4 -> {
            // Time strings are read as "HH:MM"; a missing or non-numeric part falls back to 9 for
            // opening or 17 for closing, and to minute 0. For example, "08:30" gives 8 and 30.
            val parts = (if (picker == 3) openAt else closeAt).split(":")
            val hour = parts.getOrNull(0)?.toIntOrNull() ?: if (picker == 3) 9 else 17
            val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
            TimePickerPopup(
                hour,
                minute,
                { h: Int, m: Int ->
                    if (picker == 3) {
                        // Stored back formatted by Weekdays.hhmm, so the time button shows the new
                        // value.
                        openAt = Weekdays.hhmm(h, m)
                    } else {
                        closeAt = Weekdays.hhmm(h, m)
                    }
                },
                { picker = 0 },
                if (picker == 3) tr("Opens at", "\u0996\u09cb\u09b2\u09c7")
                else tr("Closes at", "\u09ac\u09a8\u09cd\u09a7 \u09b9\u09af\u09bc"),
            )
        }
        else -> {}
    }
}

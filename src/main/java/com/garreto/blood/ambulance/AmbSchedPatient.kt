/*
 * Compose screens for a patient's scheduled ambulance trips: a list of their bookings with
 * per-trip actions, a row that opens that list, and a dialog for booking a car at a later date and
 * time. MySchedScreen hosts MySchedList, which fetches trips through AmbSchedApi.mine() unless a
 * list is handed in, and draws one MySchedCard per trip. Every card action goes through
 * mySchedCardAct, which holds the card's busy and error state and then calls onChanged; the list
 * answers by bumping its reload counter and fetching again. Cancels pass through a confirmation
 * state where null means no dialog, 0 means the whole plan and any other number names one run.
 * SchedRequestDialog keeps the booking inputs in saveable state and hands them to SchedRequestForm
 * and SchedRequestConfirm.
 */
package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.DemoLogin
import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.account.TimePickerPopup
import com.garreto.blood.core.Features
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.callPhone
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.readableWidth
import com.garreto.blood.work.OneLineEmpty
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** One scheduled trip as a card; [focused] highlights the focused one. */
@Composable
private fun MySchedCard(
    s: AmbSched,
    focused: Boolean,
    onChanged: () -> Unit,
) {
    // Needed only so the call button can dial the car's phone.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scheme = MaterialTheme.colorScheme
    // Holds the label of the running action ("yes", "no" or "cancel"), or null when idle; keying
    // on s.id resets it if this slot starts showing a different trip.
    val busy = remember(s.id) { mutableStateOf<String?>(null) }
    val err = remember(s.id) { mutableStateOf<String?>(null) }
    // Action waiting for confirmation, if any.
    val confirm = remember(s.id) { mutableStateOf<Int?>(null) }

    // The focused trip gets the secondary container colour so it stands out from the others.
    Card(
        colors = CardDefaults.cardColors(
            containerColor = if (focused) scheme.secondaryContainer else scheme.surfaceContainerLow,
        ),
        modifier = Modifier
            .fillMaxWidth()
            .testTag("my_sched_${s.id}"),
    ) {
        // The body and the confirmation dialog below share the same confirm, busy and err holders,
        // so a cancel started from the dialog disables the body's buttons too.
        mySchedCardBody(
            s, scheme, context, confirm, busy, err, scope,
            onChanged,
        )
    }
    // The dialog exists only while confirm holds a value; dismissing it by tapping outside just
    // clears that value, so nothing is cancelled.
    confirm.value?.let { action -> AlertDialog(
        onDismissRequest = { confirm.value = null },
        confirmButton = { mySchedCardConfirm(confirm, busy, err, scope, onChanged, s, action) },
        dismissButton = { mySchedCardDismiss(confirm) },
        title = { Text(SchedText.title()) },
        text = { Text(SchedText.whenLine(s)) },
    ) }
}

/** The card's lines and actions: agree or refuse a quoted fare, cancel one run or the whole plan. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun mySchedCardBody(
    s: AmbSched,
    scheme: ColorScheme,
    context: Context,
    confirm: MutableState<Int?>,
    busy: MutableState<String?>,
    err: MutableState<String?>,
    scope: CoroutineScope,
    onChanged: () -> Unit,
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(s.carName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Text(SchedText.whenLine(s), style = MaterialTheme.typography.bodyLarge)
        // The route line is left out entirely when it is blank rather than drawn as an empty row.
        SchedText.route(s).takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        if (s.oxygen) Text(SchedText.oxygen(), color = scheme.primary, style = MaterialTheme.typography.labelLarge)
        Text(SchedText.patientState(s), fontWeight = FontWeight.SemiBold, modifier = Modifier.testTag("my_sched_state_${s.id}"))
        s.driverName?.takeIf { it.isNotBlank() }?.let { Text(SchedText.driver(it), style = MaterialTheme.typography.bodyMedium) }
        // Calling is offered only once the trip is accepted and the car has a non-blank phone
        // number.
        if (s.status == "accepted" && s.carPhone.isNotBlank()) {
            TextButton(onClick = { callPhone(context, s.carPhone) }, modifier = Modifier.heightIn(min = 48.dp)) { Text(SchedText.call()) }
        }
        // A fare answer is possible only while the trip is quoted; both buttons are disabled while
        // any action of this card is busy.
        if (s.status == "quoted") FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = { mySchedCardAct(scope, busy, err, onChanged, "yes") { mySchedCardAnswerYes(s) } },
                modifier = Modifier.heightIn(min = 48.dp).testTag("my_sched_agree"),
                enabled = busy.value == null,
                content = MySchedCardAgreeButton(busy),
            )
            OutlinedButton(
                onClick = { mySchedCardAct(scope, busy, err, onChanged, "no") { mySchedCardAnswerNo(s) } },
                modifier = Modifier.heightIn(min = 48.dp).testTag("my_sched_deny"),
                enabled = busy.value == null,
                content = MySchedCardDenyButton(busy),
            )
        }
        // A single waiting run of a weekly plan can be cancelled on its own.
        if (s.status == "accepted" && s.runs.size > 1) s.waiting.forEach { r ->
            Text(SchedText.run(r.seq, r.at, r.status), style = MaterialTheme.typography.bodySmall)
            // Stores the run's seq as the pending action; mySchedCardConfirm sends any value above
            // 0 as a run number.
            TextButton(
                onClick = { confirm.value = r.seq },
                modifier = Modifier.heightIn(min = 48.dp).testTag("my_sched_cancel_${r.seq}"),
                enabled = busy.value == null,
                content = MySchedCardCancelOne(scheme),
            )
        }
        // Cancelling the whole plan is offered while s.open is true and is stored as action 0.
        if (s.open) TextButton(
            onClick = { confirm.value = 0 },
            modifier = Modifier.heightIn(min = 48.dp).testTag("my_sched_cancel"),
            enabled = busy.value == null,
            content = MySchedCardCancelAll(scheme, busy),
        )
        // Shows the last failure message; mySchedCardAct clears it to null when a new action
        // starts.
        ErrorText(err.value)
    }
}

/** Confirms the pending cancel: [action] 0 is the whole plan, any other value that run. */
@Composable
private fun mySchedCardConfirm(
    confirm: MutableState<Int?>,
    busy: MutableState<String?>,
    err: MutableState<String?>,
    scope: CoroutineScope,
    onChanged: () -> Unit,
    s: AmbSched,
    action: Int,
) {
    // The dialog is closed before the call starts. Action 0 becomes null through takeIf, so 0
    // calls cancel(id, null) for the whole plan, while 3 calls cancel(id, 3) for run 3.
    TextButton(onClick = {
        confirm.value = null
        mySchedCardAct(scope, busy, err, onChanged, "cancel") { AmbSchedApi.cancel(s.id, action.takeIf { it > 0 }) }
    }, modifier = Modifier.heightIn(min = 48.dp)) { Text(SchedText.cancelGo(), color = MaterialTheme.colorScheme.error) }
}

/** Closes the confirmation without cancelling. */
@Composable
private fun mySchedCardDismiss(confirm: MutableState<Int?>) {
    // Only clears the pending action; no request is made.
    TextButton(onClick = { confirm.value = null }, modifier = Modifier.heightIn(min = 48.dp)) { Text(SchedText.keep()) }
}

/** Runs [block] once no other action of the card is busy; reports the outcome through [err]. */
internal fun mySchedCardAct(
    scope: CoroutineScope,
    busy: MutableState<String?>,
    err: MutableState<String?>,
    onChanged: () -> Unit,
    what: String,
    block: suspend () -> Unit,
) {
    // A second action started while one is running is ignored, not queued.
    if (busy.value != null) return
    // busy is set before the coroutine launches, so the buttons disable on the next recomposition;
    // the old error is cleared at the same moment.
    busy.value = what
    err.value = null
    // Runs in the card's remembered scope, so leaving composition cancels the request.
    scope.launch {
        val result = try {
            block()
            Result.success(Unit)
        } catch (e: Throwable) {
            // Cancellation propagates; a timeout counts as an ordinary failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // onChanged is called after both success and failure, so the list always reloads to show
        // the server's current state of the trip.
        result.onSuccess { onChanged() }
        result.onFailure {
            err.value = userText(it)
            onChanged()
        }
        // Reached after either outcome, which re-enables the card's buttons.
        busy.value = null
    }
}

/**
 * Loads the patient's trips and shows either a retry row, a spinner, an empty line or the cards.
 * The reload counter is the only trigger for fetching again: the retry button and every card's
 * onChanged increment it, which restarts the LaunchedEffect.
 */
@Composable
fun MySchedList(
    focus: String?,
    list: List<AmbSched>? = null,
) {
    // Starts as the handed-in list; null means nothing has loaded yet.
    var items by remember { mutableStateOf(list) }
    var load by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    // A list handed in is shown as is until the first reload.
    LaunchedEffect(reload) {
        // Only the very first run is skipped when a list was passed, so any later reload still
        // fetches from the server.
        if (list != null && reload == 0) return@LaunchedEffect
        val result = try {
            Result.success(AmbSchedApi.mine())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess {
            items = it
            load = null
        }
        // On failure the current items are kept, so a failed reload leaves the old list visible
        // and the error is not shown while items is non-null.
        result.onFailure { load = userText(it) }
    }
    // Copied into locals so the when branches can smart-cast them.
    val ok = items
    val err = load
    when {
        // The error row appears only when nothing has ever loaded; retry bumps reload to fetch
        // again.
        ok == null && err != null -> LoadFailedRow(err, { reload++ })
        ok == null -> CircularProgressIndicator()
        ok.isEmpty() -> OneLineEmpty(tr("No scheduled trips", "কোনো আগাম ট্রিপ নেই"))
        else -> {
            // The focused trip comes first.
            val order = ok.filter { it.id == focus } + ok.filter { it.id != focus }
            // Each card reloads the whole list after any of its actions finishes.
            order.forEach { s ->
                MySchedCard(s, s.id == focus) { reload++ }
            }
        }
    }
}

/** Tappable row leading to the patient's scheduled trips. */
@Composable
fun MySchedRow(onOpen: () -> Unit) {
    // The whole row is one clickable surface, with a minimum height of 48dp as a touch target.
    val scheme = MaterialTheme.colorScheme
    Surface(
        onClick = onOpen,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .testTag("my_sched_row"),
        shape = RoundedCornerShape(12.dp),
        color = scheme.surfaceContainerHigh,
    ) {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(R.drawable.ic_calendar_month, null, Modifier.size(20.dp), scheme.primary)
            // Weight 1 lets the title take the spare width, which pushes the chevron to the far
            // end.
            Text(
                SchedText.mine(),
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 10.dp),
                style = MaterialTheme.typography.titleSmall,
            )
            AppIcon(R.drawable.ic_chevron_right, null, Modifier.size(18.dp))
        }
    }
}

/**
 * Full screen holding MySchedList under a back bar; focus and an optional preloaded list are
 * passed straight through.
 */
@Composable
fun MySchedScreen(
    focus: String?,
    onBack: () -> Unit,
    list: List<AmbSched>? = null,
) {
    // The scaffold's inner padding is applied before scrolling so the content starts below the top
    // bar; the 16dp padding comes after it, inside the scrolling area.
    Scaffold(topBar = { BackTopBar(SchedText.mine(), onBack) }) { p ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(p)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
                .readableWidth(false)
                .testTag("my_sched"),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            MySchedList(focus, list)
        }
    }
}

/** Dialog for booking [car] for a later date and time. */
@Composable
fun SchedRequestDialog(
    profile: Profile,
    car: Ambulance,
    district: String,
    area: Int?,
    onDismiss: () -> Unit,
    onSent: (String) -> Unit,
) {
    // Used to load recent destinations and handed on to the confirm step.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Date, hour and minute stay null until picked and survive configuration changes; picker
    // visibility, busy, tried and err use plain remember, so they reset instead.
    val dateMillis = rememberSaveable { mutableStateOf<Long?>(null) }
    val hourPick = rememberSaveable { mutableStateOf<Int?>(null) }
    val minutePick = rememberSaveable { mutableStateOf<Int?>(null) }
    val datePicker = remember { mutableStateOf(false) }
    val timePicker = remember { mutableStateOf(false) }
    // The pickup location starts from the district and area the dialog was opened with, with no
    // point and empty text.
    val loc = rememberSaveable(stateSaver = AMB_LOC_SAVER) {
        mutableStateOf(AmbLocation(district, area, null, "", null))
    }
    // The contact phone is prefilled from the profile and can be edited.
    val phone = rememberSaveable { mutableStateOf(profile.phone) }
    val destination = rememberSaveable(stateSaver = AMB_DEST_SAVER) { mutableStateOf<Dest?>(null) }
    val weekly = rememberSaveable { mutableStateOf(false) }
    // Four times is the starting value before the user changes it.
    val times = rememberSaveable { mutableIntStateOf(SchedForm.DEFAULT_TIMES) }
    val oxygen = rememberSaveable { mutableStateOf(false) }
    val note = rememberSaveable { mutableStateOf("") }
    val tried = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    val nearby = remember { mutableStateOf<List<Dest>>(emptyList()) }
    // Recent destinations are read once per composition of the dialog.
    val recents = remember { RecentDest.load(context) }

    // Up to three facilities near the pickup point; none when the lookup fails.
    LaunchedEffect(loc.value.district, loc.value.point) {
        // Clears the previous suggestions first, so facilities near an old point do not linger
        // while the new lookup runs.
        nearby.value = emptyList()
        nearby.value = try {
            AmbPlaces.facilities(loc.value.district, location = loc.value.point)
                .first
                .take(3)
                .map { it.dest() }
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            emptyList()
        }
    }

    // A number is accepted if it matches AMB_PHONE, or matches Rules.DEMO_MOBILE when the
    // signed-in user is a demo account.
    val phoneOk = AMB_PHONE.matches(phone.value) ||
        (DemoLogin.isDemo(AuthRepository.currentUid) && Rules.DEMO_MOBILE.matches(phone.value))
    // Recomputed on every recomposition from the three separate picks and handed to the confirm
    // step.
    val stamp = SchedForm.at(dateMillis.value, hourPick.value, minutePick.value)

    FormDialog(
        SchedText.title(),
        { if (!busy.value) onDismiss() },
        {
            SchedRequestForm(
                car, loc, phoneOk, phone, destination, recents, weekly, oxygen, note,
                datePicker, dateMillis, timePicker, hourPick, minutePick, err, tried, nearby, times,
            )
        },
        {
            SchedRequestConfirm(
                stamp, loc, phoneOk, destination, scope, car, phone, weekly, times, oxygen,
                note, context, onSent, busy, tried, err,
            )
        },
        {
            TextButton(onDismiss, enabled = !busy.value) {
                Text(stringResource(android.R.string.cancel))
            }
        },
    )

    // The date popup is shown only while the flag is true; its onDismiss turns the flag off.
    datePicker.value.takeIf { it }?.let {
        val earliest = Rules.todayUtcMidnight()
        // Bookings open from today up to 60 days ahead.
        val lastAllowed = earliest + 60 * 86_400_000L
        DatePickerPopup(
            initial = dateMillis.value ?: earliest,
            onPicked = {
                it?.let { dateMillis.value = it }
                err.value = null
            },
            onDismiss = { datePicker.value = false },
            minDate = earliest,
            maxDate = lastAllowed,
        )
    }
    // Opens on the previous pick, which may still be null for both hour and minute.
    timePicker.value.takeIf { it }?.let {
        TimePickerPopup(
            initialHour = hourPick.value,
            initialMinute = minutePick.value,
            onPicked = { h, m ->
                hourPick.value = h
                minutePick.value = m
                err.value = null
            },
            onDismiss = { timePicker.value = false },
            title = SchedForm.time(),
        )
    }
}

/** Whether [car] can take a scheduled booking: the feature is on, [inCareMode] is off, the car is not
 *  one of [own], and its status is blank or approved. */
fun schedOffered(
    car: Ambulance,
    own: Set<String>,
    inCareMode: Boolean,
): Boolean =
    Features.on("amb_scheduled") &&
        !inCareMode &&
        !own.contains(car.id) &&
        (car.status.isBlank() || car.status == "approved")

/*
 * Compose screens for scheduled ambulance bookings. AmbSchedPane loads the bookings, filters them
 * to the current substatus and hands them to WorkListDetail, which shows SchedDetail for the
 * selected booking. SchedDetail shows the booking and, depending on its status and on whether the
 * viewer is the driver, offers a fare answer, decline, driver assignment and cancelling. Each
 * server change goes through SchedDetail's local act helper, and a success calls onChanged, which
 * increments bump in the pane so the list reloads. Cancellation is rethrown, but timeouts are
 * shown as ordinary errors.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.callPhone
import com.garreto.blood.work.WorkListDetail
import com.garreto.blood.work.phoneText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Scheduled rides list and detail. A driver loads only the bookings of [carId]. */
@Composable
internal fun AmbSchedPane(
    sub: String?,
    id: String?,
    driver: Boolean,
    carId: String?,
    cars: List<Ambulance>,
    go: (String) -> Unit,
    initial: List<AmbSched>? = null,
    initialDrivers: Map<String, List<SchedDriver>>? = null,
) {
    // Keyed on carId, so switching cars resets the list to initial and drops the old car's
    // bookings.
    var all by remember(carId) { mutableStateOf(initial) }
    // Text of the last failed load; a successful load clears it.
    var err by remember { mutableStateOf<String?>(null) }
    // Reload counter. WorkListDetail's retry and SchedDetail's onChanged both increment it, and
    // each change restarts the load effect below.
    var bump by remember { mutableIntStateOf(0) }
    // Selected booking id, which survives recreation. It is reset to id whenever sub changes.
    var sel by rememberSaveable(sub) { mutableStateOf(id) }
    // With [initial] given the first load is skipped; a later [bump] (reload) always refreshes.
    LaunchedEffect(carId, bump) {
        if (initial != null && bump == 0) return@LaunchedEffect
        // A driver passes carId so only that car's bookings come back, while the owner passes
        // null. On failure the previous list stays on screen.
        try { all = AmbSchedApi.list(if (driver) carId else null); err = null }
        catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err = e.userText() }
    }
    // An opened booking that belongs to another substatus moves to that substatus.
    LaunchedEffect(all, id) {
        // Nothing to check until an id is requested and the list contains it.
        val want = id ?: return@LaunchedEffect
        val one = all?.find { it.id == want } ?: return@LaunchedEffect
        val right = SchedRules.subOf(one.status)
        // A null sub stands for the default tab, "agreed" for a driver and "asks" for the owner.
        // For example, an owner on the default tab opening a booking whose status maps to "agreed"
        // is sent to "scheduled/agreed?id=…". A driver is never redirected into "asks".
        if (right != (sub ?: if (driver) "agreed" else "asks") && !(driver && right == "asks"))
            go("scheduled/$right?id=$want")
    }
    // Prefers the label of the matching car in cars and falls back to the name stored on the
    // booking.
    val carOf = { s: AmbSched -> cars.find { it.id == s.ambulanceId }?.let { carLabel(it) } ?: s.carName }
    // Stays null while nothing has loaded, unlike an empty list after filtering.
    val shown = all?.let { SchedRules.inSub(it, sub, driver) }
    // The summary joins the non-blank parts with " · ". The car appears only when there are
    // several cars, the owner's own quote only on quoted bookings, and the owner state only on the
    // "done" tab.
    WorkListDetail(shown, { it.id }, sel, { sel = it }, { SchedText.whenLine(it) },
        SchedText.empty(), Modifier.testTag("sched_list"),
        { s -> listOf(
            SchedText.route(s),
            if (cars.size > 1) carOf(s) else null,
            if (!driver && s.status == "quoted") s.fare?.let { SchedText.youSaid(it) } else null,
            if (sub == "done") SchedText.ownerState(s).takeIf { !driver } else null,
        ).mapNotNull { p -> p?.takeIf { it.isNotBlank() } }.joinToString(" · ") },
        err, { bump++ }) { s ->
        SchedDetail(s, carOf(s), driver, go, initialDrivers?.get(s.id)) { bump++ }
    }
}

/** Who on the car takes this booking. Loaded once per car unless [preloaded] is given;
   hidden entirely when the car has no drivers. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun AssignDriver(s: AmbSched, preloaded: List<SchedDriver>?, onChosen: (String) -> Unit) {
    // Reset to preloaded when the booking's car changes, and the effect then refetches for the new
    // car.
    var drivers by remember(s.ambulanceId) { mutableStateOf(preloaded) }
    LaunchedEffect(s.ambulanceId) {
        if (preloaded != null) return@LaunchedEffect
        // Failures are swallowed, leaving drivers null.
        try { drivers = AmbSchedApi.drivers(s.ambulanceId) }
        catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // quiet: without the roster the section simply stays hidden
        }
    }
    val ds = drivers ?: emptyList()
    // A roster that is unloaded, failed or empty renders nothing, not even the title.
    if (ds.isEmpty()) return
    Text(SchedText.whoDrives(), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.testTag("sched_assign")) {
        ds.forEach { d ->
            OutlinedButton({ onChosen(d.uid) }, Modifier.heightIn(min = 48.dp), true) {
                // The current driver is matched by name, so drivers with equal names are all shown
                // bold.
                Text(d.name, fontWeight = if (d.name == s.driverName) FontWeight.SemiBold else null) }
        }
    }
}

/**
 * Detail of one booking. Here mine means the viewer is the driver, which hides the fare answer,
 * fare, assignment and cancel-all.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SchedDetail(s: AmbSched, car: String, mine: Boolean, go: (String) -> Unit,
    drivers: List<SchedDriver>?, onChanged: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val cs = MaterialTheme.colorScheme
    // Error, busy and confirm state are keyed on the booking id, so opening another booking starts
    // clean.
    var err by remember(s.id) { mutableStateOf<String?>(null) }
    // Kept as a State object so SchedRunCard can read and set the same busy value.
    val busyState = remember(s.id) { mutableStateOf<String?>(null) }
    var busy by busyState
    // Kept as a State object so SchedRunCard can read and set the same pending confirmation that
    // drives the dialog below.
    val confirmState = remember(s.id) { mutableStateOf<String?>(null) }   // decline | all | run:<n>
    var confirm by confirmState

    // Runs one state-changing act at a time: marks it busy, reports success through
    // [onChanged], shows a failure, and always clears busy again.
    fun act(kind: String, block: suspend () -> Unit) {
        // A second tap while any act runs is ignored, because busy is cleared only after the
        // coroutine finishes.
        if (busy != null) return
        busy = kind
        err = null
        scope.launch {
            val ok = try { block(); true }
            catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e
                err = e.userText(); false }
            // Success reloads the list through the parent before busy is cleared.
            if (ok) onChanged()
            busy = null
        }
    }

    Column(Modifier.fillMaxWidth().testTag("sched_detail_${s.id}"),
        verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Text(car, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Text(SchedText.whenLine(s), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
        Text("${SchedText.from()}: ${SchedText.area(s)}", style = MaterialTheme.typography.bodyMedium)
        if (!s.destLabel.isNullOrBlank())
            Text("${SchedText.to()}: ${s.destLabel}", style = MaterialTheme.typography.bodyMedium)
        if (s.oxygen) Text(SchedText.oxygen(), color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge, modifier = Modifier.testTag("sched_oxygen"))
        if (!mine) {
            val state = SchedText.ownerState(s)
            if (state.isNotBlank())
                Text(state, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.testTag("sched_state"))
        }
        // The owner can answer only while the booking is requested or quoted. A driver viewing
        // such a booking falls through both branches and sees only the route and runs.
        if (!mine && (s.status == "requested" || s.status == "quoted")) {
            // Owner answers the offer.
            SmallNote(AmbCallText.afterAgree())
            // Prefilled with the existing fare, so a quoted booking can be re-offered unchanged.
            var amount by remember(s.id) {
                mutableStateOf(s.fare?.toString() ?: "") }
            // A null result disables the offer button.
            val offer = parseTaka(amount)
            // Input is capped at 7 characters, and typing clears the last error.
            OutlinedTextField(amount, { amount = it.take(7); err = null },
                Modifier.fillMaxWidth().testTag("sched_fare"),
                singleLine = true, label = { Text(SchedText.fareField(), style = MaterialTheme.typography.labelLarge) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // offer is re-checked because the lambda captures a nullable value.
                Button({ if (offer != null) act("agree") { AmbSchedApi.quote(s.id, offer) } },
                    Modifier.heightIn(min = 56.dp).testTag("sched_offer"),
                    enabled = busy == null && offer != null) {
                    ButtonContent(busy == "agree", SchedText.come(offer))
                }
                // Declining goes through the confirmation dialog first.
                TextButton({ confirm = "decline" },
                    Modifier.heightIn(min = 48.dp).testTag("sched_decline")) {
                    Text(SchedText.cantAsk(), color = cs.error) }
            }
        } else if (s.status == "accepted" || s.status == "done") {
            if (s.patientName?.isNotBlank() == true)
                Text(SchedText.patient(s.patientName), style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.testTag("sched_patient"))
            // The phone and call button appear only while accepted, not once done.
            if (!s.phone.isNullOrBlank() && s.status == "accepted")
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(phoneText(s.phone), Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium)
                    TextButton({ callPhone(ctx, s.phone) }, Modifier.heightIn(min = 48.dp)
                        .testTag("sched_call")) { Text(SchedText.call()) }
                }
            if (!s.pickup.isNullOrBlank())
                Text(SchedText.address(s.pickup), style = MaterialTheme.typography.bodyMedium)
            if (!s.note.isNullOrBlank())
                Text("“${s.note}”", style = MaterialTheme.typography.bodyMedium)
            // Copied to locals so the null check smart-casts before use.
            val lat = s.lat
            val lng = s.lng
            if (lat != null && lng != null) TextButton(
                { MapsLink.open(ctx, lat, lng) },
                Modifier.heightIn(min = 48.dp).testTag("sched_map")) { Text(SchedText.onMap()) }
            if (!mine) s.fare?.let {
                Text(SchedText.perTrip(it), style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold, modifier = Modifier.testTag("sched_fare_line")) }
            // Shows the named driver. Without one, the owner sees the driverYou text and the
            // driver sees an empty line.
            Text(s.driverName?.let { SchedText.driver(it) } ?: if (mine) "" else SchedText.driverYou(),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.testTag("sched_driver"))
            if (!mine && s.status == "accepted")
                // Only the owner assigns, and only on accepted bookings.
                AssignDriver(s, drivers) { who -> act("assign") { AmbSchedApi.assign(s.id, who) } }
        }
        // Multiple trips: the fleet's stops for this booking.
        if (SchedRules.showRuns(s)) s.runs.forEach { r ->
            Card(Modifier.fillMaxWidth().testTag("sched_run_${r.seq}"),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow)) {
                // Receives the shared confirm and busy holders plus the colour scheme.
                SchedRunCard(r, go, mine, s, confirmState, busyState, cs)
            }
        }
        if (s.status == "accepted")
            SmallNote(if (mine) SchedText.driverNote() else SchedText.becomesTrip())
        // Cancel-all is offered only while some runs are still waiting.
        if (!mine && s.status == "accepted" && s.waiting.isNotEmpty()) OutlinedButton(
            { confirm = "all" },
            Modifier.heightIn(min = 48.dp).testTag("sched_cancel_all"), busy == null) {
            if (busy == "all") ButtonContent(true, SchedText.cancelAll())
            else Text(SchedText.cancelAll(), color = cs.error) }
        ErrorText(err)
    }
    confirm?.let { what ->
        val runSeq = what.removePrefix("run:").toIntOrNull()
        AlertDialog(onDismissRequest = { confirm = null },
            confirmButton = {
                TextButton({
                    // The dialog closes first. The act is named after the confirmation value, so
                    // busy equals "all" during cancel-all and the button above shows progress.
                    confirm = null
                    act(what) {
                        when {
                            // A run number takes precedence, "decline" comes next, and any other
                            // value cancels the whole booking.
                            runSeq != null -> AmbSchedApi.cancel(s.id, runSeq)
                            what == "decline" -> AmbSchedApi.decline(s.id)
                            else -> AmbSchedApi.cancel(s.id)
                        }
                    }
                }, Modifier.heightIn(min = 48.dp)) {
                    Text(stringResource(android.R.string.ok), color = cs.error) }
            },
            dismissButton = {
                TextButton({ confirm = null }, Modifier.heightIn(min = 48.dp)) {
                    Text(stringResource(android.R.string.cancel)) }
            },
            title = { Text(if (what == "decline") SchedText.cantAsk() else SchedText.cancelAsk()) },
            text = { Text("${SchedText.whenLine(s)}\n${SchedText.route(s)}") })
    }
}

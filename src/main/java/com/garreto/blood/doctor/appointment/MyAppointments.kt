package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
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
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.CareApi
import com.garreto.blood.account.CareLink
import com.garreto.blood.account.HealthConsentPrompt
import com.garreto.blood.core.Rules
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.num
import com.garreto.blood.core.security.RecentsPrivacy
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.SplitList
import com.garreto.blood.core.ui.SplitPanes
import com.garreto.blood.core.ui.isTwoPane
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Appointment
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.packages.PatientExtras
import com.garreto.blood.doctor.packages.PatientTabs
import com.garreto.blood.doctor.packages.PkgNav
import com.garreto.blood.doctor.packages.PkgQueueDialogs
import com.garreto.blood.doctor.packages.PkgQueueState
import com.garreto.blood.doctor.packages.rememberPatientExtras
import com.garreto.blood.doctor.packages.rememberPkgQueue
import com.garreto.blood.listings.RateBases
import com.garreto.blood.listings.RateButtonFor
import com.garreto.blood.rx.RX_TARGET_SAVER
import com.garreto.blood.rx.RxTarget
import com.garreto.blood.rx.RxWriteFor
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

val CLOSED_BOOKING = setOf("cancelled", "declined", "expired", "no_show")

// Completed visits older than this many days can no longer be rated.
private const val RATE_VISIT_DAYS = 31L

@Composable
private fun AppointmentRate(a: Appointment) {
    // Only the patient side of a completed visit with a known provider can be rated.
    if (a.role != "patient" || a.status != "completed" || a.providerUid.isBlank()) return
    // The window is 31 × 24 × 3,600,000 = 2,678,400,000 ms. That exceeds Int's 2,147,483,647, so
    // the Long constant keeps the product from overflowing. Age is measured from today's UTC
    // midnight, not from the current time.
    if (Rules.todayUtcMidnight() - a.date > RATE_VISIT_DAYS * 24 * 3_600_000) return
    // A date of zero or less is passed as null.
    RateButtonFor("chamber", a.providerUid, a.otherName,
        RateBases.visit(a.type, a.date.takeIf { it > 0 }), true, a.id)
}

@Composable
fun AppointmentsList(
    role: String,
    title: String,
    onBack: (() -> Unit)?,
    onPendingCount: (Int) -> Unit = {},
    // Rendered above the list.
    top: (@Composable () -> Unit)? = null,
    doctorUid: String? = null,
    // When set, the segment is pinned by the caller.
    fixedSeg: String? = null,
    cardTag: String? = null,
    // Providers only: attaches the package queue.
    withQueue: Boolean = false,
    queueLive: Boolean = false,
    queueAuto: Boolean = false,
    onQueueAction: (() -> Unit)? = null,
    // Booking selected first in the two-pane layout.
    initialSelId: String? = null,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Incrementing this restarts the load effect below; it is the single refresh trigger.
    val reloadState = remember { mutableIntStateOf(0) }
    var reload by reloadState
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    var busyId by remember { mutableStateOf<String?>(null) }
    val errorState = remember { mutableStateOf<String?>(null) }
    var errorMsg by errorState
    val listState = remember { mutableStateOf<List<Appointment>>(emptyList()) }
    var list by listState
    var pendingConfirm by remember { mutableStateOf<Appointment?>(null) }
    // Patient an Rx is being written for.
    var rxTarget by rememberSaveable(stateSaver = RX_TARGET_SAVER) { mutableStateOf<RxTarget?>(null) }
    var pendingAction by remember { mutableStateOf<Pair<Appointment, String>?>(null) }
    var needReason by remember { mutableStateOf<Pair<String, String>?>(null) }
    val segState = rememberSaveable { mutableStateOf<String?>(null) }
    var seg by segState

    fun act(id: String, action: String, note: String = "", serial: Int? = null) {
        scope.launch {
            busyId = id
            val result = try {
                Appointments.update(id, action, note, serial, doctorUid)
                Result.success(Unit)
            } catch (e: Throwable) {
                // TimeoutCancellationException is a CancellationException too. A timeout is
                // therefore let through as an ordinary failure the user sees, while any other
                // cancellation, such as the screen leaving composition, propagates.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess {
                // A confirmed booking moves to the "active" lane, so the provider follows it
                // there.
                if (action == "confirm" && role == "provider") seg = "active"
                reload++
            }.onFailure { e ->
                // The server may insist on a reason; ask for it and retry.
                if ((e as? ServerError)?.code == "reason_required") needReason = id to action
                else errorMsg = e.userText()
            }
            // The busy marker clears after success and failure alike.
            busyId = null
        }
    }

    // Refresh every 30 s while the screen is resumed.
    val resumed = rememberResumed()
    // Keyed on resumed, so the loop restarts on resume and stops when paused. The first refresh
    // comes 30 s after resuming, not immediately.
    LaunchedEffect(resumed) {
        while (resumed) {
            delay(30_000L)
            reload++
        }
    }

    val pq: PkgQueueState? =
        if (withQueue && role == "provider") rememberPkgQueue(doctorUid, queueLive, queueAuto) { reload++ }
        else null

    LaunchedEffect(reload) {
        // The spinner shows only while nothing is listed yet. Later reloads keep the old rows on
        // screen, and a failed reload keeps them too.
        if (list.isEmpty()) loading = true
        val result = try {
            Result.success(Appointments.list(doctorUid))
        } catch (e: Throwable) {
            // The same rule applies here: a timed-out load shows an error, and real cancellation
            // ends the effect.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { loaded ->
            list = loaded
            errorMsg = null
            // Only bookings where this user is the provider count toward the pending badge.
            onPendingCount(loaded.count { it.role == "provider" && it.status == "pending" })
        }.onFailure { errorMsg = it.userText() }
        loading = false
        // The queue refresh follows the list load. Its failures are dropped so that they cannot
        // replace the list's error message.
        if (pq != null) {
            try {
                pq.refreshRunning()
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
    }

    val patientTabs = role == "patient"
    val ptabState = rememberSaveable { mutableStateOf("upcoming") }
    var ptab by ptabState
    // A tab requested from elsewhere is applied once, then cleared.
    LaunchedEffect(PkgNav.apptTab.value) {
        val requested = PkgNav.apptTab.value
        if (requested != null) {
            // A requested tab is only applied on the patient view, but it is cleared either way.
            // Clearing reruns this effect with null, which does nothing.
            if (patientTabs) ptab = requested
            PkgNav.apptTab.value = null
        }
    }
    val extras: PatientExtras? = if (patientTabs) rememberPatientExtras(reload) else null
    val empty = (extras?.packages ?: emptyList()).isEmpty()
    val hasPackages = !empty
    // This falls back without overwriting ptab, so the packages tab returns once packages appear.
    // A null extras counts as empty.
    val tab = if (ptab == "packages" && empty) "upcoming" else ptab

    // Provider lanes: new = pending, active = confirmed, everything else = done.
    fun segOf(a: Appointment) = when (a.status) {
        "pending" -> "new"; "confirmed" -> "active"; else -> "done"
    }

    // The list mixes both sides of bookings; only the rows in the requested role are shown.
    val mine = list.filter { it.role == role }
    // These per-lane counts feed the chips and the default segment.
    val counts = mine.groupingBy { segOf(it) }.eachCount()
    // Without a pinned or chosen segment, open on Active only when New is empty.
    val curSeg = fixedSeg ?: seg
        ?: if ((counts["new"] ?: 0) == 0 && (counts["active"] ?: 0) > 0) "active" else "new"

    val filtered = when {
        // Providers see one lane at a time.
        role == "provider" -> mine.filter { segOf(it) == curSeg }
        patientTabs -> mine.filter { PatientTabs.upcoming(it) == (tab == "upcoming") }
        else -> mine
    }
    // Upcoming visits run soonest first, with serial breaking ties on the same date. Other lists
    // put pending and confirmed first, because false sorts before true, then list the newest
    // first.
    val shown = if (patientTabs && tab == "upcoming") filtered.sortedWith(
        compareBy<Appointment> { it.date }.thenBy { it.serial })
    else filtered.sortedWith(
        compareBy<Appointment> { it.status !in listOf("pending", "confirmed") }
            .thenByDescending { it.date },
    )

    val bookingCard: @Composable (Appointment) -> Unit = { a ->
        AppointmentCard(
            a = a,
            tag = cardTag,
            doctorUid = doctorUid,
            busy = busyId == a.id,
            queue = pq,
            onConfirm = { pendingConfirm = a },
            onDecline = { pendingAction = a to "decline" },
            onCancel = { pendingAction = a to "cancel" },
            onRx = { target: RxTarget -> rxTarget = target },
            onChanged = { reload++ },
        )
        AppointmentRate(a)
    }

    // The selection resets to initialSelId whenever the segment changes.
    val selId = remember(initialSelId, curSeg) { mutableStateOf(initialSelId) }
    val split = role == "provider" && isTwoPane()
    if (split) {
        // If the selected booking is not in the current segment, the first row is shown instead.
        val selected = shown.firstOrNull { it.id == selId.value } ?: shown.firstOrNull()
        SplitPanes({
            SplitList {
                AppointmentsSplitColumn(top, fixedSeg, curSeg, counts, segState, pq, shown, errorState, loadingState, listState, selected, selId)
            }
        }) {
            // Keying by id keeps one booking's card state from carrying over to the next.
            if (selected != null) key(selected.id) { bookingCard(selected) }
        }
    } else {
        Scaffold(
            topBar = {
                if (onBack != null) {
                    BackTopBar(title, onBack) {
                        IconButton(onClick = { reload++ }) {
                            Icon(Icons.Default.Refresh, contentDescription = null)
                        }
                    }
                }
            },
        ) { padding ->
            AppointmentsListContent(padding, selId.value, shown, top, patientTabs, role, fixedSeg, pq, curSeg, counts,
                segState, extras, tab, hasPackages, ptabState, errorState, reloadState, listState, loadingState, bookingCard)
        }
    }

    val target = rxTarget
    if (target != null) {
        RxWriteFor(target) {
            rxTarget = null
            reload++
        }
    }

    val pending = pendingAction
    if (pending != null) {
        val appt = pending.first
        val action = pending.second
        // Providers see the other party's name. Patients see the chamber label when one is set.
        val label = if (appt.role == "provider" || appt.chamberLabel.isBlank()) appt.otherName
            else appt.chamberLabel
        // This builds something like "Name · date · Serial # 7". The serial appears only when
        // above zero, and a blank label shows as "-".
        val what = (if (label.isBlank()) "-" else label) + " \u00b7 " + Rules.formatDate(appt.date) +
            (if (appt.serial > 0) " \u00b7 " + tr("Serial #",
                "\u09b8\u09bf\u09b0\u09bf\u09af\u09bc\u09be\u09b2 \u09a8\u0982 ") + num(appt.serial)
            else "")
        AlertDialog(
            onDismissRequest = { pendingAction = null },
            confirmButton = {
                TextButton(onClick = {
                    pendingAction = null
                    act(appt.id, action)
                }) { Text(tr("Yes", "হ্যাঁ")) }
            },
            dismissButton = {
                TextButton(onClick = { pendingAction = null }) { Text(tr("No", "না")) }
            },
            title = {
                Text(
                    if (action == "decline") tr("Decline this request?",
                        "\u0985\u09a8\u09c1\u09b0\u09cb\u09a7\u099f\u09be \u09a8\u09be \u0995\u09b0\u09ac\u09c7\u09a8?")
                    else tr("Cancel appointment?",
                        "\u0985\u09cd\u09af\u09be\u09aa\u09af\u09bc\u09c7\u09a8\u09cd\u099f\u09ae\u09c7\u09a8\u09cd\u099f \u09ac\u09be\u09a4\u09bf\u09b2 \u0995\u09b0\u09ac\u09c7\u09a8?"),
                )
            },
            text = { Text(what) },
        )
    }

    if (pq != null) PkgQueueDialogs(pq, onQueueAction)

    val reasonFor = needReason
    if (reasonFor != null) {
        val id = reasonFor.first
        val action = reasonFor.second
        // Dismissing drops the action; submitting retries it with the reason.
        OnlineCancelReasonDialog({ needReason = null }) { reason: String ->
            needReason = null
            act(id, action, reason)
        }
    }

    val confirming = pendingConfirm
    if (confirming != null) {
        // Keyed by booking id, so each booking opens with empty fields.
        var serial by remember(confirming.id) { mutableStateOf("") }
        var note by remember(confirming.id) { mutableStateOf("") }
        FormDialog(
            tr("Confirm appointment",
                "\u0985\u09cd\u09af\u09be\u09aa\u09af\u09bc\u09c7\u09a8\u09cd\u099f\u09ae\u09c7\u09a8\u09cd\u099f \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4"),
            { pendingConfirm = null },
            {
                // Only digits are accepted. An empty field, or one past Int's range such as ten
                // nines, gives null from toIntOrNull and is sent as no serial.
                OutlinedTextField(serial, { serial = it.filter(Char::isDigit) },
                    label = { Text(tr("Serial #",
                        "\u09b8\u09bf\u09b0\u09bf\u09af\u09bc\u09be\u09b2 \u09a8\u0982 ")) })
                OutlinedTextField(note, { note = it })
            },
            {
                TextButton(onClick = {
                    pendingConfirm = null
                    act(confirming.id, "confirm", note.trim(), serial.toIntOrNull())
                }) { Text(tr("Confirm", "\u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4")) }
            },
            {
                TextButton(onClick = { pendingConfirm = null }) {
                    Text(tr("Cancel", "\u09ac\u09be\u09a4\u09bf\u09b2"))
                }
            },
        )
    }
}

@Composable
fun MyAppointmentsScreen(onBack: () -> Unit) {
    RecentsPrivacy()
    HealthConsentPrompt()
    AppointmentsList("patient",
        tr("My appointments",
            "\u0986\u09ae\u09be\u09b0 \u0985\u09cd\u09af\u09be\u09aa\u09af\u09bc\u09c7\u09a8\u09cd\u099f\u09ae\u09c7\u09a8\u09cd\u099f"),
        onBack, top = { PsychShareRow() })
}

// Which active caretakers may see psychiatric records; loads them itself unless given.
@Composable
fun PsychShareRow(onChanged: () -> Unit = {}, initial: List<CareLink>? = null) {
    val scope = rememberCoroutineScope()
    var links by remember { mutableStateOf(initial) }
    var open by remember { mutableStateOf(false) }
    var busyId by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        // A supplied list skips the fetch. A failed fetch leaves links null, which keeps the row
        // disabled.
        if (initial != null) return@LaunchedEffect
        val result = try {
            Result.success(CareApi.list().caretakers.filter { it.status == "active" })
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { links = it }
    }
    // A row is listed here only if it is active (filtered when loaded) and shares psychiatric
    // records.
    val sharing = (links ?: emptyList()).filter { it.sharePsych }
    val colors = MaterialTheme.colorScheme
    // The row can be opened only when at least one active caretaker is loaded.
    val enabled = !links.isNullOrEmpty()
    Surface(
        onClick = { open = true },
        modifier = Modifier.fillMaxWidth().testTag("psych_share"),
        enabled = enabled,
        shape = MaterialTheme.shapes.small,
        color = colors.surfaceContainerHigh,
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(tr("Psychiatrist access", "মনোরোগ বিশেষজ্ঞের অ্যাক্সেস"), color = colors.onSurface)
            sharing.forEach { Text(it.caretakerName, color = colors.onSurfaceVariant) }
        }
    }
    if (open) {
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = {
                TextButton(onClick = { open = false }) {
                    Text(tr("Done", "\u09b8\u09ae\u09cd\u09aa\u09a8\u09cd\u09a8"))
                }
            },
            title = { Text(tr("Psychiatrist access", "মনোরোগ বিশেষজ্ঞের অ্যাক্সেস")) },
            text = {
                Column {
                    links.orEmpty().forEach { link ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(link.caretakerName, Modifier.weight(1f))
                            Switch(
                                checked = link.sharePsych,
                                enabled = busyId != link.caretakerUid,
                                onCheckedChange = { on ->
                                    scope.launch {
                                        busyId = link.caretakerUid
                                        error = null
                                        try {
                                            CareApi.sharePsych(link.caretakerUid, on)
                                            // The list is reloaded from the server rather than
                                            // flipping the switch locally, so the switch reflects
                                            // the stored state.
                                            links = CareApi.list().caretakers.filter { it.status == "active" }
                                            onChanged()
                                        } catch (e: Throwable) {
                                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                            error = e.userText()
                                        }
                                        busyId = null
                                    }
                                },
                            )
                        }
                    }
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
        )
    }
}

// Translate the server's status codes to reader-facing words.
fun statusLabel(s: String, slotBased: Boolean = false): String = when (s) {
    "pending" -> tr("Waiting", "\u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be\u09af\u09bc")
    "confirmed" -> tr("Confirmed", "\u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4")
    "completed" -> tr("Done", "\u09b8\u09ae\u09cd\u09aa\u09a8\u09cd\u09a8")
    "declined" -> tr("Not accepted", "\u09a8\u09c7\u0993\u09af\u09bc\u09be \u09b9\u09af\u09bc\u09a8\u09bf")
    "expired" -> tr("No reply", "\u0989\u09a4\u09cd\u09a4\u09b0 \u0986\u09b8\u09c7\u09a8\u09bf")
    "no_show" -> if (slotBased) tr("Time passed",
        "\u09b8\u09ae\u09af\u09bc \u09aa\u09c7\u09b0\u09bf\u09af\u09bc\u09c7\u099b\u09c7")
        else tr("Did not come", "\u0986\u09b8\u09c7\u09a8\u09a8\u09bf")
    else -> tr("Cancelled", "\u09ac\u09be\u09a4\u09bf\u09b2")
}

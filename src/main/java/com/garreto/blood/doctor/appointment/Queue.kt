/*
 * Shows a live appointment queue on two sides. A doctor sees each of today's chambers and can
 * call, skip or complete patients. A patient sees their own position and can report running late.
 * Each poller is a LaunchedEffect keyed on the flag from rememberResumed, so its loop stops when
 * the screen leaves the resumed state and starts again with a fresh fetch on return. A finished
 * action or a sent late notice bumps a counter that is also an effect key, which restarts polling
 * at once instead of waiting up to 30 seconds.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.doctor.Appointment

import java.util.Calendar

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/*================= Doctor's today panel (per chamber, day of the visit) =================\*/

private const val QUEUE_REFRESH_MS = 30_000L

/**
 * The doctor's live queue for each of today's chambers, refreshed every 30 seconds while the
 * screen is resumed.
 */
@Composable
fun QueuePanel(doctorUid: String, tick: Int = 0) {
    // Keyed on doctorUid, so switching doctors drops the old list and renders nothing until the
    // first fetch for the new one succeeds.
    var chambers by remember(doctorUid) { mutableStateOf<List<QueueChamber>>(emptyList()) }
    // Only read as a LaunchedEffect key. Incrementing it cancels the running poll loop and starts
    // a new one that fetches immediately.
    var reload by remember { mutableIntStateOf(0) }
    // There is one key for the whole panel, and every card enables its buttons only when this is
    // null. While any action on any chamber is running, all controls on all cards are disabled.
    var busy by remember { mutableStateOf<String?>(null) } // "<chamberId>:<action>" in flight
    // Passed unchanged to every QueueChamberCard, so one failure shows on all chambers until the
    // next act clears it.
    var err by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val resumed = rememberResumed()

    // Runs an action in the composition's scope. It marks the action key busy and clears the
    // previous error before the call.
    fun act(key: String, block: suspend () -> Unit) { scope.launch {
        busy = key; err = null
        // Plain cancellation is rethrown so coroutine cancellation still propagates.
        // TimeoutCancellationException is a CancellationException subclass, but it is handled as
        // an ordinary failure and shown. The reload bump happens only on success.
        try { block(); reload++ } catch (e: Throwable) { if (e is kotlinx.coroutines.CancellationException && e !is kotlinx.coroutines.TimeoutCancellationException) throw e; err = userText(e) }
        busy = null
    } }

    // Any key change restarts the loop. The external tick lets the caller force a refresh. When
    // resumed is false, the restarted body skips the loop, so polling stops.
    LaunchedEffect(doctorUid, resumed, reload, tick) {
        // The first fetch runs immediately, then every QUEUE_REFRESH_MS. A failed fetch is
        // swallowed and the last good list stays on screen.
        while (resumed) { try { chambers = QueueApi.today(doctorUid) } catch (e: Throwable) { if (e is kotlinx.coroutines.CancellationException && e !is kotlinx.coroutines.TimeoutCancellationException) throw e }; delay(QUEUE_REFRESH_MS) }
    }
    // An empty list, whether initial, failed or a day with no chambers, renders nothing at all.
    if (chambers.isEmpty()) return

    val scheme = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        chambers.forEach { c ->
            Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow)) {
                QueueChamberCardContent(c, c.queue, scheme, chambers.size > 1, ::act, doctorUid, busy, err)
            }
        }
    }
}

/**
 * These are the only durations offered as chips in LateDialog.
 */
val LATE_MINUTES = listOf(10, 20, 30, 60)
internal fun lateLabel(min: Int) = QueueRows.lateText(min)

/** Quick-pick "I will be late" with a duration, sent to the doctor of the appointment being viewed. */
@Composable
private fun LateDialog(appointmentId: String, current: LateInfo?, onDismiss: () -> Unit, onSent: () -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // An existing late value is preselected only if it matches a chip. For example, a current 15
    // leaves nothing picked.
    val picked = remember { mutableStateOf(current?.min?.takeIf { it in LATE_MINUTES }) }
    val note = remember { mutableStateOf(current?.note.orEmpty()) }
    var busy by remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    // Dismissal is ignored while sending, so the request cannot be abandoned mid-flight from the
    // dialog.
    FormDialog(
        title = tr("I will be late", "দেরি হবে"), onDismiss = { if (!busy) onDismiss() },
        content = { LateDialogContent(picked, note, err)() },
        confirmButton = { LateDialogButton(appointmentId, picked.value, note.value, busy, onSent, { busy = it }, { err.value = it }, context, scope) },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy) { Text(tr("Cancel", "বাতিল")) } },
    )
}

/** A confirmed patient appointment with a serial, for today — or for yesterday until 6am. */
fun Appointment.queueLive(): Boolean {
    // Only the patient's own confirmed appointment with an assigned serial can have a live queue.
    if (role != "patient" || status != "confirmed" || serial <= 0) return false
    val today = Rules.todayUtcMidnight()
    // The date is compared against UTC midnight in milliseconds, and 86,400,000 ms is one day. The
    // hour comes from the device's local calendar. For example, at 02:30 an appointment dated
    // yesterday still counts, but at 06:00 it does not.
    return date == today || (date == today - 86_400_000L && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 6)
}

/** Lifecycle-aware resumed flag: pollers run only while the screen is resumed, so a screen left in
 *  the back stack makes no repeating server calls. */
@Composable
fun rememberResumed(): Boolean {
    val lifecycleOwner = androidx.compose.ui.platform.LocalLifecycleOwner.current
    // Seeded from the current lifecycle state, so the flag is correct on first composition before
    // any event arrives.
    val isResumed = remember { mutableStateOf(lifecycleOwner.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) }
    DisposableEffect(lifecycleOwner) {
        // Every event re-reads the lifecycle's current state rather than interpreting the event
        // itself.
        val observer = androidx.lifecycle.LifecycleEventObserver { _, _ ->
            isResumed.value = lifecycleOwner.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removes the observer when the owner changes or the composable leaves, so the old
        // lifecycle no longer writes into this state.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Reading the state here makes callers recompose, and restarts their keyed effects, when the
    // flag flips.
    return isResumed.value
}

/** A single patient's live position for one upcoming appointment: "N ahead of you" / "You're next" /
 *  "Your turn" / "Done" — refreshed every 30s and offers "I will be late". */
@Composable
fun PatientQueueCard(a: Appointment) {
    // Evaluated on every recomposition. The card disappears once the appointment stops qualifying,
    // e.g. after 6am the next day.
    if (!a.queueLive()) return
    val resumed = rememberResumed()
    // Keyed on the appointment id, so a different appointment starts with no info and shows
    // nothing until fetched.
    var info by remember(a.id) { mutableStateOf<PatientQueueInfo?>(null) }
    var showLate by remember { mutableStateOf(false) }
    var lateTick by remember { mutableIntStateOf(0) }
    // lateTick is bumped after a late notice is sent. This restarts the loop so the new late state
    // shows immediately.
    LaunchedEffect(a.id, resumed, lateTick) {
        while (resumed) {
            try { info = QueueApi.patient(a.id) } catch (e: Throwable) { if (e is kotlinx.coroutines.CancellationException && e !is kotlinx.coroutines.TimeoutCancellationException) throw e }
            delay(QUEUE_REFRESH_MS)
        }
    }
    // Nothing is shown until a fetch succeeds, or when the server reports the queue as not live.
    val i = info ?: return
    if (!i.live) return
    val scheme = MaterialTheme.colorScheme
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = scheme.surfaceContainerHighest) {
        PatientQueueCard(i) { showLate = true }
    }
    // The dialog's send callback closes it and bumps lateTick to refetch at once.
    if (showLate) LateDialog(a.id, i.late, { showLate = false }, { showLate = false; lateTick++ })
}

/** One labelled number in a row of queue stats; [highlight] shows the number larger and darker. */
@Composable
internal fun RowScope.QueueStat(label: String, value: String, highlight: Boolean) {
    val scheme = MaterialTheme.colorScheme
    // As a RowScope extension, weight(1f) splits the row equally among the stats placed in it.
    Column(Modifier.weight(1f)) {
        Text(label, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // Highlighted values use 26sp with onSurface, and others use 20sp with onSurfaceVariant.
        // Both are bold.
        Text(value, color = if (highlight) scheme.onSurface else scheme.onSurfaceVariant, fontSize = (if (highlight) 26 else 20).sp, fontWeight = FontWeight.Bold)
    }
}

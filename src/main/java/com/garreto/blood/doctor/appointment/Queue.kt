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
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.R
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

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        chambers.forEach { c ->
            QueueChamberCard(
                c = c,
                showChamberName = chambers.size > 1,
                busyKey = busy,
                errorMsg = err,
                doctorUid = doctorUid,
                act = ::act,
            )
        }
    }
}

/**
 * These are the only durations offered as chips in LateDialog.
 */
val LATE_MINUTES = listOf(10, 20, 30, 60)
private fun lateLabel(min: Int) = T.tr("$min min late", "${num(min)} মিনিট দেরি হবে")

/** Quick-pick "I will be late" with a duration, sent to the doctor of the appointment being viewed. */
@Composable
private fun LateDialog(appointmentId: String, current: LateInfo?, onDismiss: () -> Unit, onSent: () -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // An existing late value is preselected only if it matches a chip. For example, a current 15
    // leaves nothing picked.
    var picked by remember { mutableStateOf(current?.min?.takeIf { it in LATE_MINUTES }) }
    var note by remember { mutableStateOf(current?.note.orEmpty()) }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // Dismissal is ignored while sending, so the request cannot be abandoned mid-flight from the
    // dialog.
    FormDialog(
        title = T.tr("I will be late", "দেরি হবে"), onDismiss = { if (!busy) onDismiss() },
        content = {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
                // Tapping the selected chip deselects it, which disables the send button.
                items(LATE_MINUTES) { m -> FilterChip(selected = picked == m, onClick = { picked = if (picked == m) null else m; err = null }, label = { Text(lateLabel(m), overflow = TextOverflow.Ellipsis, maxLines = 1) }) }
            }
            OutlinedTextField(value = note, onValueChange = { note = it; err = null }, singleLine = true,
                label = { Text(T.tr("Note (optional)", "নোট (ঐচ্ছিক)")) }, modifier = Modifier.fillMaxWidth())
            err?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        },
        confirmButton = { TextButton(onClick = { picked?.let { min -> scope.launch {
            busy = true; err = null
            try {
                // A blank note is replaced by the duration label, e.g. picking 20 with no note
                // sends the text for "20 min late".
                val n = note.trim().ifBlank { lateLabel(min) }
                BookingApi.notifyLate(appointmentId, min, n)
                AppToasts.show(context, K.LATE_SENT)
                // onSent runs only after the call and toast succeed. The caller closes the dialog
                // from there.
                onSent()
            } catch (e: Throwable) {
                if (e is kotlinx.coroutines.CancellationException && e !is kotlinx.coroutines.TimeoutCancellationException) throw e
                err = userText(e)
            }
            // busy is reset after a handled failure too, so the user can retry with the error
            // shown.
            busy = false
        } } }, enabled = !busy && picked != null) { if (busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text(K.LATE_SEND) } },
        dismiss = { TextButton(onClick = onDismiss, enabled = !busy) { Text(T.tr("Cancel", "বাতিল")) } },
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
        Column(Modifier.padding(horizontal = 14.dp, vertical = 11.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            val sessionDay = Rules.formatDayMonthOrYear(i.sessionDate, Rules.todayUtcMidnight(), forceYear = false)
            // The position view appears only while the patient is neither marked late nor done.
            // Otherwise a single summary line replaces it.
            if (i.late == null && !i.done) {
                // A serving number of zero or less means the doctor has not called anyone yet.
                if (i.serving <= 0) {
                    // Nobody called in yet: show the serial only.
                    Text("${K.QUEUE_SERIAL} #${num(i.serial)}", color = scheme.primary, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    Text(K.QUEUE_NOT_STARTED_P, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
                } else {
                    // Example: with serial 7, serving 7 gives your turn and serving 6 gives you're
                    // next. Serving 4 shows the server-supplied ahead count, which is not computed
                    // here. All three branches use the primary color.
                    val (headline, color) = when {
                        i.serial == i.serving -> K.QUEUE_YOUR_TURN to scheme.primary
                        i.serial == i.serving + 1 -> K.QUEUE_YOU_NEXT to scheme.primary
                        else -> T.trf("{n} ahead of you", "আপনার আগে {n} জন", "n" to num(i.ahead)) to scheme.primary
                    }
                    Text("$headline · ${K.QUEUE_SERIAL} #${num(i.serial)}", color = color, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    Text("${T.tr("Now with", "ডাক্তার দেখছেন এখন")}: #${num(i.serving)}", style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
                }
                // Flag a fully booked day.
                if (i.total > 0 && i.maxToday > 0 && i.total >= i.maxToday) Text(K.QUEUE_DAY_FULL_P, style = MaterialTheme.typography.bodySmall, color = scheme.outline)
                // An estimate of zero or less shows the starting text instead of a minute count.
                Text("${K.QUEUE_WINDOW_P} $sessionDay · ${K.QUEUE_EST} ${if (i.etaMin <= 0) K.QUEUE_STARTING else "~${num(i.etaMin)} ${T.tr("min", "মিনি")}"}", style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
            } else {
                // When a patient is both late and done, late takes precedence.
                val end = if (i.late != null) K.QUEUE_LATE else K.QUEUE_DONE
                Text("${K.QUEUE_WINDOW_P} $sessionDay · $end", style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
            }
            // When late, the duration chip is shown. Otherwise the late action is offered only if
            // the visit is not done, and `else Unit` keeps the elvis branch an expression.
            i.late?.let { l ->
                Surface(shape = RoundedCornerShape(8.dp), color = scheme.tertiaryContainer, modifier = Modifier.padding(top = 2.dp)) {
                    Text(T.trf("Running late: {t}", "রানিং লেট: {t}", "t" to lateLabel(l.min)), Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = scheme.onTertiaryContainer, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
                }
                Text(K.LATE_SENT, style = MaterialTheme.typography.bodySmall, color = scheme.outline)
            } ?: if (!i.done) TextButton(onClick = { showLate = true }) { Text(K.LATE_ACTION) } else Unit
        }
    }
    // The dialog's send callback closes it and bumps lateTick to refetch at once.
    if (showLate) LateDialog(a.id, i.late, { showLate = false }, { showLate = false; lateTick++ })
}

/** One chamber card: its queue summary and the Call / Skip / Done controls. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun QueueChamberCard(c: QueueChamber, showChamberName: Boolean, busyKey: String?, errorMsg: String?, doctorUid: String, act: (String, suspend () -> Unit) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val q = c.queue
    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            errorMsg?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = scheme.error) }
            val id = c.chamber.id
            // Exactly one of three states is shown: the day is finished, someone is being served,
            // or nobody is being served yet.
            if (q.done) {
                Surface(shape = RoundedCornerShape(8.dp), color = scheme.secondaryContainer) { Text(K.QUEUE_DONE, Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = scheme.onSecondaryContainer, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold) }
            } else if (q.inService) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                    if (showChamberName) Text(c.chamber.name, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                    Surface(shape = RoundedCornerShape(8.dp), color = scheme.primaryContainer) { Text("${T.tr("Today's queue", "আজকের লাইন")} · #${q.serial}", Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = scheme.onPrimaryContainer, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold) }
                }
                // Without an appointment only Complete is offered.
                val withAppointment = q.appointmentId != null
                // Wraps at two buttons per row so the three controls fit narrow screens.
                androidx.compose.foundation.layout.FlowRow(maxItemsInEachRow = 2, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keys are built as chamberId:action, so the spinner appears only on the
                    // pressed button of this chamber. Nothing is clickable while any key is set.
                    Button(onClick = { act("$id:done") { QueueApi.completeServing(doctorUid, id) } }, enabled = busyKey == null) { ButtonContent(busyKey == "$id:done", K.QUEUE_COMPLETE, R.drawable.ic_done) }
                    if (withAppointment) {
                        OutlinedButton(onClick = { act("$id:skip") { QueueApi.skipServing(doctorUid, id) } }, enabled = busyKey == null) { ButtonContent(busyKey == "$id:skip", T.tr("Skip", "বাদ")) }
                        OutlinedButton(onClick = { act("$id:call") { QueueApi.callNext(doctorUid, id) } }, enabled = busyKey == null) { ButtonContent(busyKey == "$id:call", T.tr("Call next", "এরপর ডাকুন"), R.drawable.ic_chevron_right) }
                    }
                }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                    if (showChamberName) Text(c.chamber.name, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                    Surface(shape = RoundedCornerShape(8.dp), color = scheme.surfaceContainerHighest) { Text("${T.tr("in queue", "লাইনে")}: ${num(q.queueCount)}", Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = scheme.outline, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold) }
                }
                // Shown in the not-serving state, including when patients are waiting.
                Text(K.QUEUE_NONE, color = scheme.outline, style = MaterialTheme.typography.bodySmall)
                // Calling the first patient is disabled when the queue count is zero.
                Button(onClick = { act("$id:call") { QueueApi.callNext(doctorUid, id) } }, enabled = busyKey == null && q.queueCount > 0, modifier = Modifier.padding(top = 4.dp)) {
                    // The spinner is added in front of the icon rather than replacing it, unlike
                    // the buttons above.
                    if (busyKey == "$id:call") CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.padding(end = 6.dp).size(16.dp))
                    Icon(Icons.AutoMirrored.Filled.ArrowForward, null, Modifier.padding(end = 6.dp))
                    Text(T.tr("Call first", "প্রথমজনকে ডাকুন"))
                }
            }
        }
    }
}

/** One labelled number in a row of queue stats; [highlight] shows the number larger and darker. */
@Composable
private fun RowScope.QueueStat(label: String, value: String, highlight: Boolean) {
    val scheme = MaterialTheme.colorScheme
    // As a RowScope extension, weight(1f) splits the row equally among the stats placed in it.
    Column(Modifier.weight(1f)) {
        Text(label, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // Highlighted values use 26sp with onSurface, and others use 20sp with onSurfaceVariant.
        // Both are bold.
        Text(value, color = if (highlight) scheme.onSurface else scheme.onSurfaceVariant, fontSize = (if (highlight) 26 else 20).sp, fontWeight = FontWeight.Bold)
    }
}

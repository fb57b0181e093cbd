/*
 * Loads a list of follow-ups, filters it by a chosen segment and opens a detail dialog for a
 * tapped row. FollowUpsPane holds the shared state: the loaded list, an error, a reload counter
 * that restarts the load effect, the picked segment, the selected row and a write target. The
 * detail either fetches the Rx and shows RxDetailDialog over itself, or marks the follow-up done,
 * turns off its alarms, and then either dismisses or hands a target back to the pane, which shows
 * RxWriteFor. Dismissing the detail and finishing RxWriteFor both bump the reload counter. Each
 * catch rethrows cancellations other than timeouts, so the work stops when the composition leaves.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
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
import com.garreto.blood.R
import com.garreto.blood.core.security.SecureWindow
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.DetailDialog
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** The booking tag for one follow-up: tertiary colours when booked,
 *  muted otherwise. */
@Composable
private fun BookTag(up: FollowUp) {
    val scheme = MaterialTheme.colorScheme
    // The booked triple is used whenever bookedFor is non-null, and the elvis falls back to the
    // not-booked label and colours only when it is null.
    val (word, back, fore) = up.bookedFor?.let { b ->
        Triple(FollowUpText.booked(b), scheme.tertiaryContainer, scheme.onTertiaryContainer)
    } ?: Triple(FollowUpText.notBooked(), scheme.surfaceVariant, scheme.onSurfaceVariant)
    Tag(word, back, fore)
}

/** The detail for one follow-up. Booking hands off to the script detail
 *  (RxDetailDialog, shown over this dialog once the Rx is loaded);
 *  marking it done may hand a write target back through `onWrite`. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FollowUpDetail(f: FollowUp, type: String,
    onDismiss: () -> Unit, onWrite: (RxTarget) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A non-null rx shows RxDetailDialog at the end of this function, and closing that dialog
    // resets rx to null. busy disables both buttons while either call runs.
    var rx by remember { mutableStateOf<Rx?>(null) }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }

    DetailDialog(onDismiss) {
    SecureWindow()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(FollowUpText.who(f)) },
                navigationIcon = {
                    IconButton(onClick = onDismiss) { AppIcon(R.drawable.ic_close, null) }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(FollowUpText.again(f.date))
            BookTag(f)
            err?.let { Msg(it, error = true) }
            Button(
                onClick = {
                    scope.launch {
                        // The old error is cleared so that a message from an earlier failed
                        // attempt does not stay on screen beside a new attempt.
                        busy = true; err = null
                        try {
                            rx = RxApi.doctorGet(f.rxId)
                        } catch (e: Throwable) {
                            // A timeout is reported; any other cancellation propagates.
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                            err = e.userText()
                        } finally {
                            // The finally block runs on success, on a reported failure and on a
                            // rethrown cancellation, so the buttons are enabled again in every
                            // case.
                            busy = false
                        }
                    }
                },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(FollowUpText.seeEarlier(type)) }
            OutlinedButton(
                onClick = {
                    scope.launch {
                        busy = true; err = null
                        try {
                            // Alarms are turned off only after done returns. If done throws, the
                            // alarms stay on and the error is shown in the dialog.
                            val target = FollowUpApi.done(type, f.rxId)
                            MedAlarms.turnOff(context, f.rxId)
                            // A null target closes the dialog through onDismiss, which makes the
                            // pane reload. A non-null target goes to onWrite, which opens the
                            // write screen instead.
                            if (target != null) onWrite(target) else onDismiss()
                        } catch (e: Throwable) {
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                            err = e.userText()
                        } finally {
                            busy = false
                        }
                    }
                },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(FollowUpText.write(type)) }
        }
    }
    }
    // This sits outside DetailDialog, so it composes after it and is drawn over the follow-up
    // detail.
    rx?.let { RxDetailDialog(it, true, { rx = null }) }
}

@Composable
internal fun FollowUpRow(f: FollowUp, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth().testTag("followup_row")) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start) {
                // Patient name.
                Text(FollowUpText.who(f), fontWeight = FontWeight.SemiBold,
                     style = MaterialTheme.typography.titleMedium)
                // Only rows in the "overdue" segment show their date in the error colour.
                Text(FollowUpText.again(f.date),
                    color = if (f.seg == "overdue") scheme.error else scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium)
                BookTag(f)
            }
            AppIcon(R.drawable.ic_chevron_right, null, Modifier.size(20.dp), scheme.onSurfaceVariant)
        }
    }
}

/** Follow-ups pane: a segment picker over the list; tapping a row opens
 *  its detail. */
@Composable
fun FollowUpsPane(type: String, initial: List<FollowUp>? = null) {
    // A null list means nothing has loaded yet, and the pane shows the loading line.
    var list by remember { mutableStateOf(initial) }
    var err by remember { mutableStateOf<String?>(null) }
    // Each increment changes the LaunchedEffect key, which cancels any running load and starts a
    // new one.
    var reload by remember { mutableIntStateOf(0) }
    var seg by remember { mutableStateOf<String?>(null) }
    var selected by remember { mutableStateOf<FollowUp?>(null) }
    // Target handed off by the detail; RxWriteFor shows until it finishes,
    // then the list reloads.
    var writeFor by remember { mutableStateOf<RxTarget?>(null) }
    // The effect runs once when the pane first composes and again after each reload++.
    LaunchedEffect(reload) {
        // A given initial list is shown as-is until the first reload.
        if (initial != null && reload == 0) return@LaunchedEffect
        val result = try {
            Result.success(FollowUpApi.load())
        } catch (e: Throwable) {
            // A timeout is reported; any other cancellation propagates.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { list = it; err = null }
            .onFailure { err = it.userText() }
    }
    val current = list
    // The user's pick wins. Otherwise firstSeg of the loaded list is used, and "today" is used
    // while the list is still null. For example, if seg is null and the list has loaded, s is
    // firstSeg(list).
    val s = seg ?: current?.let(FollowUpApi::firstSeg) ?: "today"
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .testTag("followup_list"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { SegRow(s, { seg = it }, FollowUpApi.SEGS) }
        // With no list loaded, an error replaces the loading line. Once a list exists, a failed
        // reload shows no message.
        if (current == null && err != null) { item { Msg(err!!, error = true) } }
        else if (current == null) item { Msg(FollowUpText.loading(), Modifier.padding(top = 48.dp)) }
        else {
            val rows = current.filter { it.seg == s }
            // The empty-segment message is added as its own item. items over an empty list then
            // adds nothing.
            if (rows.isEmpty()) item { Msg(FollowUpText.none(), Modifier.padding(top = 48.dp)) }
            // rxId is the key, so it must be unique within a segment, because LazyColumn rejects
            // duplicate keys.
            items(rows, key = { it.rxId }) { f ->
                FollowUpRow(f, onClick = { selected = f })
            }
        }
    }
    // Dismissing clears the selection and reloads. onWrite only swaps the detail for the write
    // screen, and the reload waits until that screen finishes.
    selected?.let { f -> FollowUpDetail(f, type, { selected = null; reload++ },
        onWrite = { target -> selected = null; writeFor = target }) }
    // When RxWriteFor completes, it is removed and the list reloads to reflect the finished
    // follow-up.
    writeFor?.let { target -> RxWriteFor(target) { writeFor = null; reload++ } }
}

/** The segment chips over the follow-up list. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SegRow(selected: String, onPick: (String) -> Unit, segs: List<String>) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A chip shows as selected when its segment equals the one passed in. Tapping a chip only
        // reports it through onPick.
        segs.forEach { s ->
            FilterChip(selected == s, { onPick(s) }, label = { Text(FollowUpText.seg(s)) },
                modifier = Modifier.testTag("followup_seg_$s"))
        }
    }
}

/** A line of text in the follow-up pane; an error shows in the error colour. */
@Composable
private fun Msg(text: String, modifier: Modifier = Modifier, error: Boolean = false) {
    // The error flag changes only the colour: error colour when true, onSurfaceVariant otherwise.
    Text(text, modifier, color = if (error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant)
}

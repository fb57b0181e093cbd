package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.core.Features
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.work.pauseColors

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// 2000-01-01 UTC, the earliest date the picker offers.
private const val PAPER_FIRST_DAY = 946684800000L

@Composable
fun CarPapersLine(p: CarPapers) {
    val warn = pauseColors().first
    FlowRow(Modifier.fillMaxWidth().testTag("car_papers_${p.ambulanceId}"),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)) {
        AmbPapers.DOCS.forEach { doc ->
            val date = p.dates[doc]
            // Docs with no date still get a line, showing the not-set text.
            Text("${AmbPapers.name(doc)}: ${date?.let { Rules.formatDate(it) } ?: AmbPapers.notSet()}",
                style = MaterialTheme.typography.bodyMedium,
                color = if (doc in p.due) warn else MaterialTheme.colorScheme.onSurface,
                fontWeight = if (doc in p.due) FontWeight.SemiBold else FontWeight.Normal)
        }
    }
}

@Composable
fun PaperDatesDialog(carLabel: String, ambulanceId: String, papers: CarPapers?,
                     onDismiss: () -> Unit, onSaved: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Seeded once from papers; later changes to papers don't reset the draft while the dialog
    // stays open.
    val draft = remember { mutableStateOf(AmbPapers.DOCS.associateWith { papers?.dates?.get(it) }) }
    val picking = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }; val err = remember { mutableStateOf<String?>(null) }
    // Dismissing is ignored while a save is running.
    val close = { if (!busy.value) onDismiss() }

    FormDialog(AmbPapers.dialogTitle(), close, {
        Column(Modifier.testTag("paper_dates_form"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(carLabel, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            AmbPapers.DOCS.forEach { doc ->
                Text(AmbPapers.ends(doc), style = MaterialTheme.typography.labelLarge)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { picking.value = doc }, modifier = Modifier.heightIn(min = 48.dp).testTag("paper_pick_$doc")) {
                        Text(draft.value[doc]?.let { Rules.formatDate(it) } ?: AmbPapers.pick()) }
                    // Clearing stores an explicit null instead of removing the key, so the draft
                    // always holds every doc in DOCS when it is saved.
                    if (draft.value[doc] != null) TextButton(onClick = { draft.value = draft.value + (doc to null) }, modifier = Modifier.heightIn(min = 48.dp).testTag("paper_clear_$doc")) { Text(AmbPapers.clear()) }
                }
            }
            SmallNote(AmbPapers.reminded())
            ErrorText(err.value)
        }
    }, {
        // The busy check stops a double tap from launching two saves.
        TextButton(onClick = { if (!busy.value) { busy.value = true; err.value = null
            scope.launch {
                // Cancellation stops the save; a timeout counts as an ordinary failure here.
                val result = try {
                    AmbPapers.set(ambulanceId, draft.value)
                    Result.success(Unit)
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
                result.onSuccess { onSaved() }
                    .onFailure { e -> if (e is CancellationException) throw e; err.value = e.userText() }
                // Runs after both success and failure, so the buttons and dialog unlock again.
                busy.value = false } } },
            modifier = Modifier.heightIn(min = 48.dp).testTag("paper_save"), enabled = !busy.value) {
            ButtonContent(busy.value, tr("Save", "সেভ করুন"))
        }
    }, { TextButton(onClick = onDismiss, enabled = !busy.value) { Text(AmbPapers.cancel()) } })

    picking.value?.let { doc ->
        val today = Rules.todayUtcMidnight()
        // 7320 days × 86,400,000 ms = 632,448,000,000 ms.
        DatePickerPopup(
            current = draft.value[doc] ?: today,
            onPick = remember(doc) { { picked: Long? -> picked?.let { draft.value = draft.value + (doc to it) } } },
            onDismiss = remember { { picking.value = null } },
            minUtcMillis = PAPER_FIRST_DAY,
            // 7320 days past today.
            maxUtcMillis = today + 632448000000L)
    }
}

// Per-car papers for the fleet; null unless the amb_doc_expiry feature is on.
// The returned state carries a callback that refetches the list.
@Composable
fun rememberCarPapers(ambulanceId: String? = null): CarPapersState? {
    val on = Features.on("amb_doc_expiry")
    // Keyed on the car and the flag, so switching either drops the old list and shows null until
    // the new fetch ends.
    val papers = remember(ambulanceId, on) { mutableStateOf<List<CarPapers>?>(null) }
    val error = remember(ambulanceId, on) { mutableStateOf<String?>(null) }
    // Bumping this counter is a key of the effect below, so each bump reruns the fetch.
    val refresh = remember(ambulanceId, on) { mutableIntStateOf(0) }
    LaunchedEffect(ambulanceId, on, refresh.intValue) {
        if (!on) return@LaunchedEffect
        // Cancellation ends the fetch; a timeout is reported like any other failure.
        val result = try {
            Result.success(AmbPapers.list(ambulanceId))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // A failure leaves the last good list in place beside the error; a success clears the
        // error.
        result.onSuccess { papers.value = it; error.value = null }
            .onFailure { e -> error.value = e.userText() }
    }
    return if (on) CarPapersState(papers.value, error.value) { refresh.intValue++ } else null
}

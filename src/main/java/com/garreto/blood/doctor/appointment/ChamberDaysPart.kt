/*
 * Lets a user view and edit the dates on which each chamber is closed, talking to ChamberDaysApi
 * and keeping the list in local Compose state. ChamberDaysPart loads the list unless one is passed
 * in. It shows each entry's closed dates as rows that reopen a date when tapped, and offers an add
 * button that opens CloseDayDialog. The dialog picks a chamber and a date, asks the server to
 * close that day, and on success passes the key and date back through onDone, so the parent
 * patches its list without reloading. If the server answers that the day has bookings, a second
 * confirm dialog repeats the request with the cancel flag set.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.core.Rules
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ChipFlow
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import androidx.compose.material3.FilterChip
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import kotlinx.coroutines.launch
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

/**
 * Milliseconds in one day, 86,400,000; used to set the dialog's 60-day date limit.
 */
private const val DAY = 24 * 60 * 60 * 1000L

/**
 * Closed-date list for every chamber, with inline reopen and an add action; initial, when given,
 * is shown at once and makes the first run of the load effect skip the fetch.
 */
@Composable
fun ChamberDaysPart(initial: List<ChamberDays>? = null) {
    val scope = rememberCoroutineScope()
    // Null means not loaded yet; every edit replaces the list with a new one rather than changing
    // it in place.
    var items by remember { mutableStateOf(initial) }
    var loadErr by remember { mutableStateOf<String?>(null) }
    var retry by remember { mutableIntStateOf(0) }
    // Key of the date row being reopened, built as chamber key plus timestamp (key "north" and
    // date 1717200000000 give "north1717200000000"); non-null also means a reopen request is
    // running.
    var openKey by remember { mutableStateOf<String?>(null) }
    var errText by remember { mutableStateOf<String?>(null) }
    var infoText by remember { mutableStateOf<String?>(null) }
    var askOpen by remember { mutableStateOf(false) }

    // Reopens a closed date; only one reopen runs at a time.
    fun reopen(c: ChamberDays, d: Long) {
        // A second tap while a request runs returns here; the rows and the add button are also
        // disabled through openKey.
        if (openKey != null) return
        openKey = c.key + d
        errText = null; infoText = null
        scope.launch {
            try {
                ChamberDaysApi.set(c.key, d, false)
                // The local list drops the date only after the server call succeeds, so a failure
                // leaves the row in place to try again.
                items = items?.map { x ->
                    if (x.key != c.key) x
                    else x.copy(closedDates = x.closedDates - d)
                }
                infoText = ChamberDaysText.saved()
            } catch (e: Throwable) {
                // Coroutine cancellation is rethrown, so leaving the screen ends the job instead
                // of showing an error.
                if (e is CancellationException) throw e
                errText = e.userText()
            }
            // Cleared after both success and ordinary failure, which re-enables the rows and the
            // add button.
            openKey = null
        }
    }

    LaunchedEffect(retry) {
        // With a caller-supplied list the first run skips the network; each retry increment reruns
        // this effect and fetches.
        if (initial != null && retry == 0) return@LaunchedEffect
        try {
            items = ChamberDaysApi.load()
            loadErr = null
        } catch (e: Throwable) {
            // Timeouts are a kind of cancellation, but here they are shown as load errors, while
            // any other cancellation is rethrown.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            loadErr = e.userText()
        }
    }

    Column(
        Modifier.fillMaxWidth().testTag("chamber_days"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        SmallNote(ChamberDaysText.hint())
        // Copied to a local val so the null check smart-casts for the rest of this block.
        val list = items
        if (list == null) {
            // Nothing is drawn while loading; on failure the retry action bumps retry, which
            // restarts the load effect.
            if (loadErr != null)
                LoadFailedRow(loadErr!!, { retry++ })
        } else {
            for (d in list) {
                Card(
                    Modifier.fillMaxWidth().testTag("chamber_days_${d.key}"),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                    ),
                ) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(d.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                        if (d.closedDates.isEmpty()) {
                            SmallNote(ChamberDaysText.noClosedDays())
                        } else {
                            for (ts in d.closedDates) {
                                // A reopen in progress disables every row, not just the one being
                                // reopened.
                                val open = openKey != null
                                Row(
                                    Modifier.fillMaxWidth()
                                        .semantics { role = Role.Button }
                                        .heightIn(min = 48.dp)
                                        .clickable(enabled = !open) { reopen(d, ts) },
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(Rules.formatDate(ts), Modifier.weight(1f))
                                    // Only the row matching openKey swaps its × for a spinner.
                                    if (openKey != d.key + ts) {
                                        Text("×", color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    } else {
                                        CircularProgressIndicator(
                                            Modifier.size(24.dp),
                                            strokeWidth = 2.dp,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            ErrorText(errText)
            InfoText(infoText)
            // Hidden for an empty list, since the dialog defaults to the first chamber's key.
            if (list.isNotEmpty()) {
                Button(
                    { askOpen = true },
                    enabled = openKey == null,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("chamber_day_add"),
                ) { Text("+") }
            }
        }
    }

    // The dialog needs a loaded list; onDone receives the chamber key and the date the server
    // accepted.
    if (askOpen && items != null) CloseDayDialog(
        list = items!!,
        onDismiss = { askOpen = false },
        onDone = { key, ts ->
            askOpen = false
            items?.let { cur ->
                items = cur.map { d ->
                    if (d.key != key) d else d.copy(
                        closedDates = (d.closedDates + ts).distinct().sorted(),
                    )
                }
            }
            infoText = ChamberDaysText.saved()
        },
    )
}

/** Close-day form as a modal, opened from the add button. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CloseDayDialog(
    list: List<ChamberDays>,
    onDismiss: () -> Unit,
    onDone: (key: String, dateUtcMillis: Long) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Defaults to the first chamber, so with a single chamber no chips are shown and that chamber
    // is used.
    var key by remember { mutableStateOf(list.firstOrNull()?.key ?: "") }
    var dateMillis by remember { mutableStateOf<Long?>(null) }
    var picker by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var errText by remember { mutableStateOf<String?>(null) }
    var askErr by remember { mutableStateOf<String?>(null) }
    val today = Rules.todayUtcMidnight()
    // Last selectable date, 60 days after today: 60 × 86,400,000 = 5,184,000,000 ms later.
    val latest = today + 60 * DAY

    // Sends the close request for the chosen chamber and date; cancel is false from the main
    // button and true from the confirm dialog, and goes as the fourth argument to
    // ChamberDaysApi.set.
    fun go(cancel: Boolean) {
        // No date picked means there is nothing to send, and busy blocks overlapping requests.
        val ts = dateMillis ?: return
        if (busy) return
        busy = true; errText = null
        scope.launch {
            try {
                ChamberDaysApi.set(key, ts, true, cancel)
                // The parent then sets askOpen to false, which removes this dialog, and adds the
                // date to its list.
                onDone(key, ts)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                // Only a ServerError with code day_has_bookings on the first attempt opens the
                // confirm dialog; any other failure, or any failure of the confirmed retry, shows
                // inline.
                if (!cancel && (e as? ServerError)?.code == "day_has_bookings") askErr = e.userText()
                else errText = e.userText()
            }
            // Reached after success or a handled error, re-enabling the buttons and dismissal.
            busy = false
        }
    }

    // Dismissal is ignored while a request runs, so the dialog cannot close in the middle of a
    // save.
    FormDialog(
        ChamberDaysText.closeDay(),
        { if (!busy) onDismiss() },
        {
            // Chamber chips appear only when there is more than one chamber to choose from.
            if (list.size > 1) ChipFlow(list) { c -> FilterChip(key == c.key, { key = c.key }, { Text(c.name) }) }
            OutlinedButton({ picker = true }, Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("chamber_day_date")) {
                Text(dateMillis?.let { Rules.formatDate(it) } ?: ChamberDaysText.date())
            }
            ErrorText(errText)
        },
        {
            Button(
                { go(false) },
                enabled = dateMillis != null && !busy,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("chamber_day_close"),
            ) { Text(ChamberDaysText.closeDay()) }
        },
        { TextButton(onDismiss, enabled = !busy) { Text(ChamberDaysText.cancel()) } },
    )
    // The picker opens on the chosen date or on today and is given today and latest; its result
    // sets dateMillis, which enables the close button.
    if (picker) DatePickerPopup(dateMillis ?: today, { dateMillis = it }, { picker = false }, today, latest)
    // A non-null askErr holds the server's message and shows a second dialog on top; dismissing it
    // clears askErr and leaves the first dialog open.
    askErr?.let {
        FormDialog(
            ChamberDaysText.closeDay(),
            { askErr = null },
            {
                Text(
                    it,
                    modifier = Modifier.testTag("chamber_day_ask"),
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
            {
                // Repeats the request with cancel set; on success both dialogs go away because the
                // parent stops showing CloseDayDialog.
                Button(
                    { go(true) }, enabled = !busy,
                    modifier = Modifier.testTag("chamber_day_cancel_upcoming"),
                ) { Text(ChamberDaysText.closeAndCancel()) }
            },
            { TextButton({ askErr = null }) { Text(ChamberDaysText.cancel()) } },
        )
    }
}

/*
 * Renders blood donation camps in three places: a Home section of nearby camps for donors, a blood
 * bank's work pane that lists upcoming and done camps, and a detail screen for one camp, along
 * with the dialog that creates or changes a camp. Each screen loads through CampsApi inside a
 * LaunchedEffect and keeps the result in Compose state. Refetches are driven by bumping an integer
 * reload or refresh counter. When a list was passed in preloaded, the first fetch is skipped until
 * that counter moves off zero. Each network call is wrapped in a Result, with ordinary
 * cancellation rethrown, and failures become text through userText.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.account.LoginGate
import com.garreto.blood.account.TimePickerPopup
import com.garreto.blood.ambulance.ReasonReportDialog
import com.garreto.blood.community.Moderation
import com.garreto.blood.core.Features
import com.garreto.blood.core.Rules
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.num
import com.garreto.blood.core.ui.AreaChips
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.SectionTitle
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Areas
import com.garreto.blood.work.LocalWorkKey
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.WorkListDetail
import com.garreto.blood.work.latinDigits
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** The fact rows shared by the nearby card and the detail screen. */
@Composable
private fun CampFacts(camp: Camp, detail: Boolean) {
    // CampText is aliased so the text calls below stay short; the same alias appears in CampRow.
    val s = CampText
    Text(s.whenLine(camp), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    Text(camp.place, style = MaterialTheme.typography.bodyLarge)
    // A blank area label becomes null so that listOfNotNull drops it. For example, area "Dhaka"
    // with km null joins to just "Dhaka", and when both are missing the joined string is blank and
    // no note is drawn.
    val area = Areas.label(camp.district, camp.upazilaId).ifBlank { null }
    val away = camp.km?.let { Rules.formatKm(it) }
    listOfNotNull(area, away).joinToString(" · ").ifBlank { null }
        ?.let { SmallNote(it) }
    if (camp.groups.isNotEmpty()) {
        Text(s.most(camp.groups), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
    if (camp.note.isNotBlank()) {
        Text(camp.note, style = MaterialTheme.typography.bodyMedium)
    }
    // Only the detail screen adds the told and going counts; the nearby card leaves them out.
    if (detail) {
        SmallNote(s.told(camp.toldCount))
        SmallNote(s.goingCount(camp.goingCount))
    }
    CampStatusTag(camp)
}

@Composable
private fun CampStatusTag(camp: Camp) {
    // Only the statuses "cancelled" and "removed" draw a tag. Every other status, including
    // "upcoming", draws nothing.
    val scheme = MaterialTheme.colorScheme
    when (camp.status) {
        "cancelled" -> Tag(CampText.cancelled(), scheme.surfaceVariant, scheme.onSurfaceVariant)
        "removed" -> Tag(CampText.removed(), scheme.errorContainer, scheme.onErrorContainer)
        else -> Unit
    }
}

/** "I'll go" for a donor; going needs a signed-in account. */
@Composable
private fun CampGoing(camp: Camp, onChanged: (Camp) -> Unit) {
    val scope = rememberCoroutineScope()
    val scheme = MaterialTheme.colorScheme
    // busy and error are keyed on camp.id, so when the composable is reused for a different camp
    // it starts idle with no error.
    var busy by remember(camp.id) { mutableStateOf(false) }
    var error by remember(camp.id) { mutableStateOf<String?>(null) }

    fun set(going: Boolean) {
        // The busy guard drops a second tap while a request is in flight, so two going calls never
        // overlap for one camp.
        if (busy) return
        busy = true
        error = null
        scope.launch {
            val result = try {
                Result.success(CampsApi.going(camp.id, going))
            } catch (e: Throwable) {
                // Ordinary cancellation, such as leaving the screen, is rethrown so the coroutine
                // ends quietly. A timeout is a CancellationException too, but it is kept as a
                // failure so the user sees an error.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess { now ->
                // Move the count without refetching the whole list.
                val count = camp.goingCount + when {
                    now == camp.going -> 0
                    now -> 1
                    else -> -1
                }
                // The count is clamped at 0 so that a stale local count can never go negative. The
                // updated copy goes to the caller, which swaps it into its own list.
                onChanged(camp.copy(goingCount = if (count < 0) 0 else count, going = now))
            }
            result.exceptionOrNull()?.let { error = it.userText() }
            busy = false
        }
    }

    // This early return sits after set is defined but before any UI, so camps that are not
    // "upcoming" show no buttons and no error text.
    if (camp.status != "upcoming") return
    if (ownCamp(camp)) {
        // A bank's own camp shows a tag instead of the buttons.
        Tag(CampText.yours(), scheme.surfaceVariant, scheme.onSurfaceVariant)
    } else if (camp.going) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Tag(CampText.youGo(), scheme.primaryContainer, scheme.onPrimaryContainer)
            TextButton(
                onClick = { set(false) },
                enabled = !busy,
                modifier = Modifier.heightIn(min = 48.dp).testTag("camp_not_going"),
            ) { ButtonContent(busy, CampText.notGoing()) }
        }
    } else {
        // The going request runs inside LoginGate.require, with the prompt text as its first
        // argument and set(true) as the action.
        Button(
            onClick = { LoginGate.require(CampText.loginToGo()) { set(true) } },
            enabled = !busy,
            modifier = Modifier.heightIn(min = 48.dp).testTag("camp_go"),
        ) { ButtonContent(busy, CampText.go(), R.drawable.ic_check_circle) }
    }
    ErrorText(error)
}

/** True when one of the user's own blood banks runs the camp. */
internal fun ownCamp(camp: Camp): Boolean =
    MyWork.summary.value.bloodBanks.any { it.id == camp.bankId }

// ---------------------------------------------------------------------------
// Nearby — a Home section for donors.
// ---------------------------------------------------------------------------

@Composable
fun HomeCamps(lat: Double, lng: Double, refresh: Int, initial: List<Camp>? = null) {
    // The whole section is hidden while the blood_camps feature is off.
    if (!Features.on("blood_camps")) return
    // Guests do not see this section.
    if (LoginGate.isGuest()) return
    // This state is not keyed, so a refresh replaces the list in place rather than resetting it.
    var camps by remember { mutableStateOf(initial) }

    // The effect restarts whenever the location or the refresh counter changes, and the new run
    // cancels any fetch that is still in flight.
    LaunchedEffect(lat, lng, refresh) {
        // A preloaded list is shown as is until a refresh.
        if (initial != null && refresh == 0) return@LaunchedEffect
        val result = try {
            Result.success(CampsApi.near(lat, lng))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { camps = it }
            // Home shows no error; a failed load leaves the section empty.
            .onFailure { camps = emptyList() }
    }

    // A list that has not loaded yet (null) and one that failed or came back empty (an empty list)
    // both hide the section, including its title.
    val list = camps.orEmpty()
    if (list.isEmpty()) return

    Column(
        modifier = Modifier.fillMaxWidth().testTag("home_camps"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        SectionTitle(CampText.homeTitle())
        // Each card's onChanged swaps in the updated camp by id, so the going state and count
        // change without a new fetch.
        list.forEach { camp ->
            CampCard(
                camp,
                onClick = { CampNav.open.value = camp.id },
                onChanged = { nc -> camps = camps?.map { if (it.id == nc.id) nc else it } },
            )
        }
    }
}

@Composable
fun CampCard(c: Camp, onClick: (() -> Unit)?, onChanged: (Camp) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val base = Modifier.fillMaxWidth()
    // The card is only clickable when onClick is non-null, and the test tag carries the camp id
    // either way.
    Card(
        modifier = (if (onClick != null) base.clickable(onClick = onClick) else base).testTag("camp_card_${c.id}"),
        colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(c.bankName, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            CampFacts(c, detail = false)
            CampGoing(c, onChanged = onChanged)
        }
    }
}

// ---------------------------------------------------------------------------
// A bank's work — upcoming and done camps.
// ---------------------------------------------------------------------------

@Composable
fun CampsPane(bank: BloodBank, sub: String, initial: Pair<List<Camp>, List<Camp>>? = null) {
    // data and error are keyed on bank.id, so switching banks drops the old list and its error.
    // The counters and dialog flags below are not keyed.
    var data by remember(bank.id) { mutableStateOf(initial) }
    var error by remember(bank.id) { mutableStateOf<String?>(null) }
    // Increasing reload restarts the fetch effect. Retry, a change from the detail panel and a
    // save all bump it.
    var reload by remember { mutableIntStateOf(0) }
    var open by remember { mutableStateOf<Camp?>(null) }
    var creating by remember { mutableStateOf(false) }
    var notice by remember { mutableStateOf<String?>(null) }
    val key = LocalWorkKey.current
    // The selected camp; a work key opens on its own item.
    var selected by rememberSaveable(sub) { mutableStateOf(key.id) }

    // Keyed on bank.id and reload. A preloaded pair is shown as it is until reload leaves 0.
    LaunchedEffect(bank.id, reload) {
        // A preloaded list is already on screen until the queue changes.
        if (initial != null && reload == 0) return@LaunchedEffect
        val result = try {
            Result.success(CampsApi.mine(bank.id))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess {
                // On success any earlier error is cleared, and on failure the data is cleared, so
                // the list and the error are never shown together.
                data = it
                error = null
            }
            .onFailure {
                error = it.userText()
                data = null
            }
    }

    val pair = data
    // The pair is read as (upcoming, done). The sub value "done" picks the second list and any
    // other value picks the first. The list stays null while data is null, before a load or after
    // a failure.
    val list = pair?.let { if (sub == "done") it.second else it.first }

    WorkListDetail(
        list,
        { it.id },
        selected,
        { selected = it },
        { CampText.whenLine(it) },
        if (sub == "done") CampText.emptyDone() else CampText.emptyAhead(),
        Modifier.testTag("camps_$sub"),
        error = error,
        onRetry = { reload++ },
        toolbar = {
            if (sub != "done") {
                // Camps can only be created from the upcoming tab.
                Button(onClick = { creating = true }, modifier = Modifier.heightIn(min = 48.dp)) {
                    ButtonContent(false, CampText.newCamp())
                }
            }
            notice?.let { SmallNote(it) }
        },
        row = { camp, isSelected, click ->
            CampRow(camp, sub, isSelected, click)
        },
        pick = CampText.pick(),
        detail = { camp ->
            CampDetail(camp, onEdit = { open = camp }, onChanged = { reload++ })
        },
    )

    // One dialog serves both cases: open non-null means edit that camp, and creating with open
    // null means a new camp.
    if (creating || open != null) {
        CampDialog(
            bank = bank,
            camp = open,
            onDismiss = {
                creating = false
                open = null
            },
            onSaved = { c ->
                if (creating) notice = CampText.posted(c.toldCount)
                creating = false
                open = null
                selected = c.id
                reload++
            },
        )
    }
}

@Composable
private fun CampRow(camp: Camp, sub: String, selected: Boolean, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).testTag("camp_row_${camp.id}"),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) scheme.secondaryContainer else scheme.surfaceContainerLow,
        ),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            val s = CampText
            Text(s.whenLine(camp), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            Text(camp.place, style = MaterialTheme.typography.bodyMedium, maxLines = 2)
            Areas.label(camp.district, camp.upazilaId).ifBlank { null }
                ?.let { SmallNote(it) }
            // Done rows show the donated count, or a not-written note while donatedCount is null.
            // Other rows show how many are going.
            if (sub == "done") {
                SmallNote(camp.donatedCount?.let { s.gave(it) } ?: s.notWritten())
            } else {
                SmallNote(s.goingCount(camp.goingCount))
            }
            CampStatusTag(camp)
        }
    }
}

// ---------------------------------------------------------------------------
// Detail
// ---------------------------------------------------------------------------

@Composable
fun CampScreen(id: String, onBack: () -> Unit, initial: Camp? = null) {
    // A camp passed in is shown at once; without one it is fetched.
    val camp = remember(id) { mutableStateOf(initial) }
    // These are kept as MutableState objects rather than delegated variables so that they can be
    // handed to CampScreen3 whole.
    val error = remember(id) { mutableStateOf<String?>(null) }
    val deleted = remember(id) { mutableStateOf(false) }
    val reload = remember { mutableIntStateOf(0) }
    val reporting = remember { mutableStateOf(false) }
    val report = remember { mutableStateOf("") }

    // The effect reruns when the id changes or reload is bumped, and a passed-in camp skips only
    // the first run.
    LaunchedEffect(id, reload.intValue) {
        if (initial != null && reload.intValue == 0) return@LaunchedEffect
        // The old error is cleared before every fetch.
        error.value = null
        val result = try {
            Result.success(CampsApi.get(id))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess {
                camp.value = it
                // A successful load clears a deleted flag left by an earlier 404.
                deleted.value = false
            }
            .onFailure {
                // A 404 means the camp is gone, not a retry.
                if ((it as? ServerError)?.status == 404) deleted.value = true
                else error.value = it.userText()
            }
    }

    Scaffold(topBar = { BackTopBar(CampText.pageTitle(), onBack) }) { pad ->
        CampScreen3(pad, camp, deleted, error, reload, report, reporting)
    }

    // The report dialog's first lambda closes it without reporting. The second sends the reason
    // through Moderation.report, closes the dialog and stores the reported message in report.
    if (reporting.value) {
        ReasonReportDialog(
            { reporting.value = false },
            { reason ->
                Moderation.report("camp", id, reason = reason)
                reporting.value = false
                report.value = CampText.reported()
            },
            CampText.reportHint(),
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun CampDetail(camp: Camp, onEdit: (() -> Unit)?, onChanged: () -> Unit) {
    val scope = rememberCoroutineScope()
    // These states are keyed on camp.id so that moving to another camp resets confirmation, busy
    // and error.
    var confirming by remember(camp.id) { mutableStateOf(false) }
    var busy by remember(camp.id) { mutableStateOf(false) }
    var error by remember(camp.id) { mutableStateOf<String?>(null) }
    // The field is keyed on donatedCount as well, so after a reload that returns a new count the
    // field shows it formatted through num. It stays empty while no count is stored.
    var taken by remember(camp.id, camp.donatedCount) { mutableStateOf(camp.donatedCount?.let { num(it) } ?: "") }
    // today and camp.day are compared as numbers. The dialog adds 7_776_000_000 (90 × 86,400,000)
    // to today for 90 days, so both are epoch milliseconds.
    val today = CampsApi.today()

    fun result() {
        // latinDigits runs first so that text typed in other digit forms can be parsed. Text that
        // still does not parse, or a tap while busy, does nothing.
        val n = latinDigits(taken).toIntOrNull()
        if (n != null && !busy) {
            busy = true
            scope.launch {
                val outcome = try {
                    Result.success(CampsApi.result(camp.id, n))
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
                outcome
                    .onSuccess { onChanged() }
                    .onFailure { error = it.userText() }
                busy = false
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth().testTag("camp_detail"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        CampFacts(camp, detail = true)

        if (camp.status == "upcoming") {
            // Edit and cancel are offered only on or before the camp's day, and the result row
            // only on or after it. On the day itself both appear.
            if (camp.day >= today) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The edit button is left out when the caller passes no onEdit.
                    if (onEdit != null) {
                        Button(
                            onClick = onEdit,
                            enabled = !busy,
                            modifier = Modifier.heightIn(min = 48.dp),
                        ) { ButtonContent(false, CampText.changeCamp()) }
                    }
                    TextButton(
                        onClick = { confirming = true },
                        enabled = !busy,
                        modifier = Modifier.heightIn(min = 48.dp),
                    ) { ButtonContent(false, CampText.cancelCamp()) }
                }
            }
            // The donated count is written on the camp's day or after it.
            if (camp.day <= today) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    OutlinedTextField(
                        value = taken,
                        onValueChange = { v ->
                            taken = BankCounts.clean(v, 5)
                            error = null
                        },
                        modifier = Modifier.weight(1f).testTag("camp_donated"),
                        label = { Text(CampText.howMany()) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                    )
                    Button(
                        onClick = ::result,
                        enabled = !busy && taken.isNotBlank(),
                        modifier = Modifier.heightIn(min = 48.dp).testTag("camp_result_save"),
                    ) { ButtonContent(busy, CampText.save(), R.drawable.ic_done) }
                }
            }
        }

        ErrorText(error)
    }

    if (confirming) {
        AlertDialog(
            onDismissRequest = { if (!busy) confirming = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        busy = true
                        scope.launch {
                            val outcome = try {
                                Result.success(CampsApi.cancel(camp.id))
                            } catch (e: Throwable) {
                                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                Result.failure(e)
                            }
                            outcome
                                .onSuccess {
                                    // The dialog closes only on success. A failure keeps it open
                                    // and writes the error to the detail's ErrorText.
                                    confirming = false
                                    onChanged()
                                }
                                .onFailure { error = it.userText() }
                            busy = false
                        }
                    },
                    enabled = !busy,
                ) { ButtonContent(busy, CampText.cancelCamp()) }
            },
            dismissButton = {
                TextButton(onClick = { confirming = false }, enabled = !busy) {
                    ButtonContent(false, CampText.keep())
                }
            },
            title = { Text(CampText.cancelCamp()) },
            text = { Text(CampText.cancelBody()) },
        )
    }
}

// ---------------------------------------------------------------------------
// Create / change a camp
// ---------------------------------------------------------------------------

@Composable
fun CampDialog(bank: BloodBank, camp: Camp?, onDismiss: () -> Unit, onSaved: (Camp) -> Unit) {
    /** Splits "HH:mm" into hour and minute. */
    fun hm(s: String): Pair<Int, Int>? {
        // The input must split into exactly two parts. For example, "09:30" gives (9, 30), while
        // "0930" or "1:2:3" give null. The values are not range checked.
        val parts = s.split(':').takeIf { it.size == 2 } ?: return null
        val h = parts[0].toIntOrNull() ?: return null
        val m = parts[1].toIntOrNull() ?: return null
        return h to m
    }

    /** "10:00" in the display format; the stored value stays 24-hour. */
    fun timeText(s: String): String {
        // When the text does not parse, or Rules.formatTime returns null, the raw string is shown
        // unchanged.
        val p = hm(s) ?: return s
        return Rules.formatTime(p.first, p.second) ?: s
    }

    val scope = rememberCoroutineScope()

    // New camps default to today from 10:00 to 16:00. None of these states are keyed, so they are
    // read from camp only on the first composition.
    val today = CampsApi.today()
    var day by remember { mutableStateOf(camp?.day ?: today) }
    var start by remember { mutableStateOf(camp?.start ?: "10:00") }
    var end by remember { mutableStateOf(camp?.end ?: "16:00") }
    var place by remember { mutableStateOf(camp?.place ?: "") }

    // The camp's own area when editing, otherwise the bank's.
    var district by remember { mutableStateOf(camp?.district ?: bank.district.ifBlank { null }) }
    // When editing, the camp's upazila is used even if it is null; the bank's upazila is only the
    // default for a new camp.
    var upazila by remember { mutableStateOf(if (camp != null) camp.upazilaId else bank.upazilaId) }

    // Groups are held as a set so that a chip toggle adds or removes a group without creating
    // duplicates.
    var groups by remember { mutableStateOf((camp?.groups ?: emptyList()).toSet()) }
    var note by remember { mutableStateOf(camp?.note ?: "") }
    // Records which picker is open: "day", "start", "end", or null for none.
    var editing by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    FormDialog(
        if (camp == null) CampText.newCamp() else CampText.changeCamp(),
        { if (!busy) onDismiss() },
        {
            TextButton(onClick = { editing = "day" }, modifier = Modifier.fillMaxWidth()) {
                Text(CampText.dayLine(day))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                TextButton(onClick = { editing = "start" }, modifier = Modifier.weight(1f)) {
                    Text("${CampText.starts()} ${timeText(start)}")
                }
                TextButton(onClick = { editing = "end" }, modifier = Modifier.weight(1f)) {
                    Text("${CampText.ends()} ${timeText(end)}")
                }
            }
            OutlinedTextField(
                value = place,
                onValueChange = { place = it },
                label = { Text(CampText.place()) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            AreaChips(
                district = district,
                upazilaId = upazila,
                unionId = null,
                showUnion = false,
                onChange = { d, u, _ ->
                    district = d
                    upazila = u
                },
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                ListingExtras.GROUPS.forEach { g ->
                    FilterChip(
                        selected = g in groups,
                        onClick = { groups = if (g in groups) groups - g else groups + g },
                        label = { Text(g) },
                        modifier = Modifier.heightIn(min = 48.dp),
                    )
                }
            }
            OutlinedTextField(
                value = note,
                onValueChange = { note = it },
                label = { Text(CampText.note()) },
                minLines = 2,
                modifier = Modifier.fillMaxWidth(),
            )
            ErrorText(error)
        },
        {
            Button(
                onClick = {
                    if (place.isBlank()) {
                        error = CampText.noPlace()
                    } else {
                        busy = true
                        error = null
                        scope.launch {
                            val result = try {
                                // A null camp id tells CampsApi.save to create a camp; otherwise
                                // it saves changes to that camp. Place and note are trimmed, and
                                // district and upazila may be null.
                                Result.success(
                                    CampsApi.save(camp?.id, bank.id, day, start, end, place.trim(), district, upazila,
                                        groups.toList(), note.trim())
                                )
                            } catch (e: Throwable) {
                                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                Result.failure(e)
                            }
                            result
                                .onSuccess(onSaved)
                                .onFailure { error = it.userText() }
                            busy = false
                        }
                    }
                },
                enabled = !busy,
                modifier = Modifier.heightIn(min = 48.dp),
            ) { ButtonContent(busy, CampText.save()) }
        },
        {
            // This close button calls onDismiss directly but is disabled while busy, which gives
            // the same guard as the dismiss lambda above.
            TextButton(onDismiss, Modifier.heightIn(min = 48.dp), enabled = !busy) {
                Text(CampText.close())
            }
        },
    )

    // Only one picker is shown at a time, and each clears editing when it closes.
    when (editing) {
        "day" -> DatePickerPopup(
            day,
            { picked -> if (picked != null) day = picked },
            { editing = null },
            today,
            // 90 days ahead
            today + 7_776_000_000L,
        )
        "start", "end" -> {
            // The field is captured when the picker opens, so its callback writes to start or end
            // even though editing is cleared later.
            val which = editing
            // When the stored time does not parse, the picker receives null hour and minute.
            val time = hm(if (which == "start") start else end)
            TimePickerPopup(
                time?.first,
                time?.second,
                { h, m ->
                    val t = h.toString().padStart(2, '0') + ":" + m.toString().padStart(2, '0')
                    if (which == "start") start = t else end = t
                },
                { editing = null },
                if (which == "start") CampText.starts() else CampText.ends(),
            )
        }
        else -> Unit
    }
}

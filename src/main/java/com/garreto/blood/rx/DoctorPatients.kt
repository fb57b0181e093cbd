/*
 * Lets a doctor pick a patient, browse that patient's history and write prescriptions.
 * DoctorPatientsTab loads the doctor's chamber labels and prescription rules, hosts
 * RxPatientsPane, and stacks the history, editor and detail dialogs on top of it, each driven by a
 * nullable piece of state. Saving a prescription closes the editor and the history, bumps a
 * counter that rebuilds the list, and opens the saved prescription. RX_TARGET_SAVER lets an open
 * editor's target survive activity recreation. PatientHistoryFor and RxWriteFor offer the same
 * history and editor flows on their own. Each loading call rethrows cancellation other than a
 * timeout, and turns any other failure into null or an error message.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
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
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.SectionTitle
import com.garreto.blood.core.userText
import com.garreto.blood.core.security.SecureWindow
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.CardAvatar
import com.garreto.blood.core.ui.DetailDialog
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.Practice
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.CancellationException

/** Serialises an [RxTarget] for rememberSaveable. */
val RX_TARGET_SAVER = Saver<RxTarget?, String>(
    save = { t ->
        if (t == null) ""
        else JSONObject()
            .put("a", t.appointmentId ?: "")
            .put("p", t.rxPatientId ?: "")
            .put("n", t.name)
            .put("c", t.chamberIndex ?: -1)
            .toString()
    },
    restore = { s ->
        if (s.isEmpty()) null
        else try {
            // JSONObject throws on malformed text, which the catch below turns into null. Only the
            // four fields written by save come back, so every other RxTarget field takes its
            // default on restore, with restored set to true.
            val o = JSONObject(s)
            // Blank strings map back to null and a negative chamber to null. For example, a target
            // with appointmentId "x", no patient id and no chamber saves as a="x", p="", c=-1 and
            // restores with appointmentId "x" and both others null.
            RxTarget(
                appointmentId = o.optString("a").ifBlank { null },
                rxPatientId = o.optString("p").ifBlank { null },
                name = o.optString("n"),
                chamberIndex = o.optInt("c", -1).let { if (it >= 0) it else null },
                restored = true,
            )
        } catch (e: Throwable) {
            // Cancellation passes through; a timeout or bad JSON restores nothing.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // A null result means no editor reopens after recreation.
            null
        }
    },
)

/**
 * Shows the doctor's patient list with its history, editor and detail dialogs layered above it,
 * and rebuilds the list after each saved prescription.
 */
@Composable
fun DoctorPatientsTab(header: @Composable () -> Unit = {}) {
    var chambers by remember { mutableStateOf<List<String>>(emptyList()) }
    var rules by remember { mutableStateOf(Practice.RxRules()) }
    // Gates the editor, so a restored editor target waits here until both loads below have
    // finished.
    var setUp by remember { mutableStateOf(false) }
    // Runs once when the tab enters composition. The provider is fetched first because the
    // fallback rules below are derived from it.
    LaunchedEffect(Unit) {
        val provider = try {
            Appointments.mine()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // A failed provider fetch leaves chambers empty and skips the practice-derived rules.
            null
        }
        chambers = provider?.chambers?.map { it.label }.orEmpty()
        // The doctor's own rules win over the practice defaults.
        val mine = try {
            RxApi.myRules()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        // Falls through in three steps. If myRules fails or returns null, and the provider's type
        // is blank, the rules come from rxMode("doctor", system). With no provider either, the
        // plain RxRules() defaults apply.
        rules = mine
            ?: provider?.let { Practice.RxRules.of(Practice.rxMode(it.type.ifBlank { "doctor" }, it.system)) }
            ?: Practice.RxRules()
        // Set even when every load failed, so the editor still opens, using the default rules and
        // no chambers.
        setUp = true
    }
    // Saveable, so an open editor comes back after the activity is recreated.
    var writing by rememberSaveable(stateSaver = RX_TARGET_SAVER) { mutableStateOf<RxTarget?>(null) }
    // Plain remember, so after recreation the history dialog is gone while the editor can come
    // back.
    var viewing by remember { mutableStateOf<RxTarget?>(null) }
    var detail by remember { mutableStateOf<Rx?>(null) }

    var refresh by remember { mutableIntStateOf(0) }
    // Changing the key throws away the pane's remembered state, so it reloads its data and clears
    // the search text.
    key(refresh) {
        RxPatientsPane(
            doctorUid = null,
            onWrite = { writing = it },
            onOpen = { viewing = it },
            header = header,
        )
    }
    // The history's write action opens the editor for the same target while the history stays open
    // beneath it.
    viewing?.let { t ->
        PatientHistoryDialog(
            t,
            onDismiss = { viewing = null },
            onWrite = { writing = t },
            onOpen = { detail = it },
        )
    }
    // The editor waits until the chambers and rules have loaded.
    writing?.takeIf { setUp }?.let { t ->
        RxEditorDialog(t, chambers, { writing = null }, rules) { rx ->
            writing = null
            // Clearing viewing also closes the history, so the saved prescription shows over the
            // rebuilt list.
            viewing = null
            refresh++
            detail = rx
        }
    }
    detail?.let { RxDetailDialog(it, asDoctor = true, onDismiss = { detail = null }) }
}

/**
 * A patient's prescriptions together with their reports. Tapping a prescription
 * opens it; [onWrite] asks for a new prescription.
 */
@Composable
private fun PatientHistoryDialog(
    t: RxTarget,
    onDismiss: () -> Unit,
    onWrite: () -> Unit,
    onOpen: (Rx) -> Unit,
) {
    // Null means still loading. After an error it becomes an empty list, so the spinner stops.
    var list by remember { mutableStateOf<List<Rx>?>(null) }
    var labs by remember { mutableStateOf<List<DoctorLab>>(emptyList()) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // Reruns whenever the target changes. The old list stays on screen until the new load ends,
    // because the state is not keyed on t.
    LaunchedEffect(t) {
        try {
            val h = RxApi.patientHistory(t)
            list = h.items; labs = h.labs; errorMsg = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // Labs keep their earlier value on failure, which is empty on the first load.
            errorMsg = e.userText()
            list = emptyList()
        }
    }
    DetailDialog(onDismiss) {
        // Keeps the patient's history out of screenshots and recents.
        SecureWindow()
        Scaffold(
            topBar = {
                BackTopBar(
                    t.name + " · " + tr("Patient history", "রোগীর ইতিকথা"),
                    onBack = onDismiss,
                )
            },
        ) { p ->
            val rxs = list
            // The spinner shows only before the first result or error.
            if (rxs == null) {
                Box(Modifier.fillMaxSize().padding(p), contentAlignment = Alignment.Center) { LoadingBox() }
            } else {
                LazyColumn(
                    Modifier.padding(p).fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The write button always leads the list, even when an error shows or there
                    // are no entries.
                    item {
                        TextButton(onClick = onWrite) { Text(tr("New prescription", "নতুন ব্যবস্থাপত্র")) }
                    }
                    errorMsg?.let { item { ErrorText(it) } }
                    // The empty state needs both lists empty and no error, so a failed load shows
                    // only the error.
                    if (rxs.isEmpty() && labs.isEmpty() && errorMsg == null) {
                        item { EmptyState(R.drawable.ic_history, tr("No history yet", "এখনও কোনো ইতিকথা নেই")) }
                    }
                    // Prescriptions and lab reports are interleaved newest first by createdAt. The
                    // "rx-" and "lab-" prefixes keep the LazyColumn keys unique, since the two
                    // kinds can share an id.
                    mergedPatientHistory(rxs, labs).forEach { h ->
                        val rx = h.rx
                        val lab = h.lab
                        if (rx != null) item(key = "rx-${rx.id}") { RxListCard(rx, true) { onOpen(rx) } }
                        else if (lab != null) item(key = "lab-${lab.id}") { DoctorLabList(listOf(lab)) }
                    }
                }
            }
        }
    }
}

/** A patient's history; when [canWrite], its write action opens an editor on top. */
@Composable
fun PatientHistoryFor(t: RxTarget, canWrite: Boolean, onClose: () -> Unit) {
    // Saveable, so the editor reopens after recreation while the detail dialog does not.
    var writing by rememberSaveable { mutableStateOf(false) }
    var detail by remember { mutableStateOf<Rx?>(null) }
    // With canWrite false the history's write button stays visible but does nothing.
    PatientHistoryDialog(t, onClose, onWrite = { if (canWrite) writing = true }, onOpen = { detail = it })
    // Closing the editor closes the history as well.
    if (writing) RxWriteFor(t) { writing = false; onClose() }
    detail?.let { RxDetailDialog(it, asDoctor = true, onDismiss = { detail = null }) }
}

/**
 * Draws one patient card with an avatar, a title, an optional subtitle and tag, and at most one
 * trailing action. It is clickable only when onClick is given.
 */
@Composable
internal fun PatientRow(
    title: String = "",
    subtitle: String = "",
    tag: String? = null,
    onClick: (() -> Unit)? = null,
    onWrite: (() -> Unit)? = null,
) {
    val c = MaterialTheme.colorScheme
    val content: @Composable () -> Unit = {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            CardAvatar(null, R.drawable.ic_person_outline, size = 40.dp)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                if (subtitle.isNotBlank()) {
                    Text(subtitle, color = c.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
                if (tag != null) {
                    Spacer(Modifier.height(4.dp))
                    Tag(tag, c.secondaryContainer, c.onSecondaryContainer)
                }
            }
            // A write action takes the trailing slot over the chevron. The card itself stays
            // clickable whenever onClick is set.
            if (onWrite != null) {
                Spacer(Modifier.width(8.dp))
                SmallAction(tr("Write", "লিখুন"), R.drawable.ic_edit_note, onWrite, primary = true)
            } else if (onClick != null) {
                AppIcon(R.drawable.ic_chevron_right, null, Modifier.size(20.dp), tint = c.onSurfaceVariant)
            }
        }
    }
    // The two Card overloads are needed because the clickable one takes onClick as a parameter.
    // The content lambda is shared so both render the same row.
    if (onClick != null) Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) { content() }
    else Card(Modifier.fillMaxWidth()) { content() }
}

/**
 * Today's appointments, the registered patients and the app patients, all filtered
 * by one search box.
 */
@Composable
fun RxPatientsPane(
    doctorUid: String? = null,
    onWrite: ((RxTarget) -> Unit)? = null,
    onOpen: ((RxTarget) -> Unit)? = null,
    header: @Composable () -> Unit = {},
    day: String? = null,
    newPatientLabel: String? = null,
) {
    var data by remember { mutableStateOf<RxPatientsData?>(null) }
    var refresh by remember { mutableIntStateOf(0) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var search by remember { mutableStateOf("") }
    var adding by remember { mutableStateOf(false) }
    // A blank search matches everything. Otherwise the trimmed text is matched case-insensitively
    // as a substring of any given field, so " ra " matches "Rahim".
    fun hit(vararg f: String): Boolean = search.isBlank() ||
        f.any { it.contains(search.trim(), ignoreCase = true) }
    // Reloads when refresh or doctorUid changes. On failure, data keeps its previous value, so an
    // older list can show under the error.
    LaunchedEffect(refresh, doctorUid) {
        try {
            data = RxApi.patients(doctorUid); errorMsg = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg = e.userText()
        }
    }
    // A row opens with onOpen, falling back to onWrite.
    val openAction = remember(onWrite, onOpen) {
        { t: RxTarget -> (onOpen ?: onWrite)?.let { f -> { f(t) } } }
    }
    // Returns null when onWrite is absent, which drops the Write button from each row. openAction
    // uses onOpen, then onWrite, and yields null when neither exists, which leaves the card not
    // clickable.
    val writeAction = remember(onWrite) {
        { t: RxTarget -> onWrite?.let { f -> { f(t) } } }
    }
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { header() }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (onWrite != null) {
                    // The add button appears only when there is a write callback, since the new
                    // patient is handed straight to onWrite.
                    Button({ adding = true }, Modifier.fillMaxWidth().testTag("rx_patient_new")) {
                        ButtonContent(false, newPatientLabel ?: tr("Add a new patient", "নতুন রোগী যোগ করুন"), R.drawable.ic_add)
                    }
                }
                errorMsg?.let { ErrorText(it) }
            }
        }
        val d = data
        // After an error with nothing loaded, neither the spinner nor any section shows, only the
        // error above.
        if (d == null) { if (errorMsg == null) item { LoadingBox() } }
        else {
            // One search box filters every section.
            item {
                // Input is cut to 40 characters.
                OutlinedTextField(search, { search = it.take(40) }, Modifier.fillMaxWidth().testTag("rx_patient_search"),
                    label = { Text(tr("Search", "খুঁজুন")) }, singleLine = true)
            }
            // Today's appointments first.
            val todays = d.appts.filter { hit(it.name) }
            // The appointments section, with its title, is hidden when no appointment matches the
            // search.
            if (todays.isNotEmpty()) {
                item { SectionTitle(tr("Today — Live Queue", "আজ — সরাসরি সারি")) }
                // Section prefixes "a", "p" and "h" keep the keys unique across sections, because
                // LazyColumn rejects duplicate keys.
                items(todays, key = { "a" + it.id }) { appt ->
                    val target = RxTarget(appt.id, null, appt.name)
                    // The day, when given, is shown as a tag on each of today's appointments.
                    PatientRow(appt.name, "", day, openAction(target), writeAction(target))
                }
            }
            // Then the registered patients.
            val roster = d.patients.filter { hit(it.name, it.phone) }
            // Unlike the other sections, this title always shows, with an empty state when nothing
            // matches.
            item { SectionTitle(tr("All Patients", "সকল রোগী")) }
            if (roster.isEmpty()) item { EmptyState(R.drawable.ic_group_round, tr("No patients yet", "এখনও কোনো রোগী নেই")) }
            // These targets carry the patient id and details such as age, gender, allergy and
            // pregnancy, while appointment targets carry only an appointment id and a name.
            items(roster, key = { "p" + it.id }) { p ->
                val target = RxTarget(null, p.id, p.name, p.age, p.gender, p.ageMonths, p.allergy, p.pregnant, null, true)
                PatientRow(p.name, p.phone, null, openAction(target), writeAction(target))
            }
            // Then the app patients, keyed by their appointment.
            val hist = d.appPatients.filter { hit(it.name) }
            if (hist.isNotEmpty()) {
                item { SectionTitle(tr("Patient History", "রোগীর ইতিহাস")) }
                // App patients are keyed by appointment id, so their targets point at that
                // appointment and carry no patient id.
                items(hist, key = { "h" + it.appointmentId }) { h ->
                    val target = RxTarget(h.appointmentId, null, h.name)
                    PatientRow(h.name, "", null, openAction(target), writeAction(target))
                }
            }
        }
    }
    // After a patient is added, the list reloads and, when onWrite exists, the new patient opens
    // straight in the editor.
    if (adding) {
        RxPatientAddDialog(doctorUid, onDismiss = { adding = false }) { p ->
            adding = false
            refresh++
            onWrite?.invoke(RxTarget(null, p.id, p.name, p.age, p.gender, p.ageMonths, p.allergy, p.pregnant, null, true))
        }
    }
}

/** Writes a new prescription for [t]; once saved, the prescription is shown instead. */
@Composable
fun RxWriteFor(t: RxTarget, onClose: () -> Unit) {
    var chambers by remember { mutableStateOf<List<String>>(emptyList()) }
    // Null until loading ends, unlike the tab, which starts from the default rules.
    var rules by remember { mutableStateOf<Practice.RxRules?>(null) }
    var saved by remember { mutableStateOf<Rx?>(null) }
    LaunchedEffect(Unit) {
        val provider = try {
            Appointments.mine()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        chambers = provider?.chambers?.map { it.label }.orEmpty()
        // The doctor's own rules win over the practice defaults.
        val mine = try {
            RxApi.myRules()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        // Uses the same fallback chain as the tab: the doctor's own rules, then the rules derived
        // from the practice, then the defaults.
        rules = mine
            ?: provider?.let { Practice.RxRules.of(Practice.rxMode(it.type.ifBlank { "doctor" }, it.system)) }
            ?: Practice.RxRules()
    }
    // Nothing is shown until the rules have loaded.
    val currentRules = rules ?: return
    // Once a prescription is saved, its detail replaces the editor, and dismissing it calls
    // onClose. Closing the editor without saving also calls onClose.
    val done = saved
    if (done != null) RxDetailDialog(done, asDoctor = true, onDismiss = onClose)
    else RxEditorDialog(t, chambers, onClose, currentRules) { rx -> saved = rx }
}

/** One entry of a patient's history: a prescription or a lab report, with its time. */
private class PatientHistoryEntry(val rx: Rx?, val lab: DoctorLab?, val at: Long)

/** The patient's prescriptions and lab reports together, newest first. */
private fun mergedPatientHistory(rxs: List<Rx>, labs: List<DoctorLab>): List<PatientHistoryEntry> =
    (rxs.map { PatientHistoryEntry(it, null, it.createdAt) } + labs.map { PatientHistoryEntry(null, it, it.createdAt) })
        .sortedByDescending { it.at }

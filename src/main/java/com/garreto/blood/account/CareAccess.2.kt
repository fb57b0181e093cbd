/*
 * Lets a user manage caregiving links and act for a patient as their caregiver. CareScreen loads
 * CareApi.list() and shows the caregiver, patients-cared-for, family and history sections. Each
 * action goes through careAct, which sets the busy flag, shows an error or info message and
 * increments a reload counter; the increment makes CareScreen load the list again. CareModeScreen
 * and CareDoctorsScreen write the patient's uid and name into CareMode while they are shown and
 * clear the uid when they leave. CareAmbulanceScreen polls one ambulance request, and the dialogs
 * here add caregivers, edit family members and confirm queued actions.
 */
package com.garreto.blood.account

import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.DetailPaneScope
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.invOn
import com.garreto.blood.rx.MedAlarms
import com.garreto.blood.rx.RxNav
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Banner shown at the top of caregiver screens so the user can see whose data they are acting on.
 */
@Composable
internal fun CareActingCard(patientName: String) {
    val scheme = MaterialTheme.colorScheme
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        colors = CardDefaults.cardColors(containerColor = scheme.secondaryContainer)
    ) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            AppIcon(R.drawable.ic_health_and_safety_filled, null, Modifier.size(22.dp), scheme.onSecondaryContainer)
            Spacer(Modifier.width(10.dp))
            Text(
                tr("You're acting for $patientName as their caregiver", "আপনি কেয়ারগিভার হিসেবে $patientName-এর হয়ে কাজ করছেন"),
                color = scheme.onSecondaryContainer, style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

// Read-only ambulance viewer; polls the request every 10s.
@Composable
fun CareAmbulanceScreen(patientUid: String, reqId: String, onBack: () -> Unit) {
    // Holds the last successful response and survives later failed polls.
    val req = remember { mutableStateOf<JSONObject?>(null) }
    // loaded separates "not fetched yet" from a fetch that returned null.
    val loaded = remember { mutableStateOf(false) }; val errorMsg = remember { mutableStateOf<String?>(null) }
    // Keyed on both ids, so changing either one cancels the running loop and starts a new one. The
    // loop ends only when the composable leaves composition.
    LaunchedEffect(patientUid, reqId) {
        while (true) {
            val result: Result<JSONObject?> = try { Result.success(CareApi.watchAmbulance(patientUid, reqId)) } catch (e: Throwable) {
                // Real cancellation propagates; a timeout is reported like any other failure.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            // A failure sets only the error, so the previous request data stays on screen under
            // the message. The next success clears the message.
            result.onSuccess { req.value = it; loaded.value = true; errorMsg.value = null }
                .onFailure { errorMsg.value = it.userText() }
            // The wait starts after each attempt ends, so the real interval is 10 seconds plus the
            // request time.
            delay(10_000)
        }
    }
    // CareAmbulanceScreenContent returns a content lambda, which is called here with the scaffold
    // padding.
    Scaffold(topBar = { BackTopBar(tr("Ambulance request (view only)", "অ্যাম্বুলেন্স ডাক (শুধু দেখা)"), onBack) }) { p ->
        CareAmbulanceScreenContent(errorMsg, req, loaded)(p)
    }
}
@Composable
fun CareDoctorsScreen(patientUid: String, patientName: String, profile: Profile, onBack: () -> Unit) {
    // A keyed remember runs its block during composition, once per patientUid, so CareMode is
    // already set when the children compose in the same pass. The 0 is only a value to remember.
    remember(patientUid) { CareMode.asUid.value = patientUid; CareMode.name.value = patientName; 0 }
    // As on CareModeScreen: set again once the screen it opened from has let go of it on leaving.
    DisposableEffect(patientUid) { CareMode.asUid.value = patientUid; onDispose { CareMode.asUid.value = null } }
    Scaffold(topBar = { BackTopBar(tr("Find a doctor", "ডাক্তার খুঁজুন"), onBack) }) { p ->
        Column(Modifier.fillMaxSize().padding(p).testTag("care_doctors")) {
            CareActingCard(patientName)
            // weight(1f) gives the doctor content all the height left under the banner.
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) { DetailPaneScope { CareDoctorsContent(profile)() } }
        }
    }
}

// Caregiver's view of a patient: tabbed Rx, Serials, Receipts and Weight areas.
@Composable
fun CareModeScreen(patientUid: String, patientName: String, profile: Profile, onBack: () -> Unit, onFindDoctor: () -> Unit = {}) {
    // Writes CareMode during composition, the same way as CareDoctorsScreen.
    remember(patientUid) { CareMode.asUid.value = patientUid; CareMode.name.value = patientName; 0 }
    DisposableEffect(patientUid) { CareMode.asUid.value = patientUid; onDispose { CareMode.asUid.value = null } }
    // The tab starts on "rx". A null value falls back to "rx" below.
    val tabKey = remember { mutableStateOf<String?>("rx") }
    val invOn = invOn("my_expenses")
    // An open-prescription request switches back to the Rx tab.
    val rxOpen by RxNav.rxId
    // Keyed on rxOpen, so the switch happens on each new non-null id. Clearing it to null leaves
    // the current tab alone.
    LaunchedEffect(rxOpen) { if (rxOpen != null) tabKey.value = "rx" }
    val wEnabled = featureOn("weight_log")
    // The order is fixed. For example, with receipts off and weight_log on, tabs is [rx, serials,
    // weight].
    val tabs = listOf("rx", "serials") + (if (invOn) listOf("receipts") else emptyList()) +
               (if (wEnabled) listOf("weight") else emptyList())
    // A key for a tab that is no longer offered falls back to "rx". For example, "weight" after
    // weight_log is turned off shows rx.
    val tab = tabKey.value?.takeIf { it in tabs } ?: "rx"
    Scaffold(topBar = { BackTopBar(patientName.ifBlank { tr("Patient", "রোগী") }, onBack) }) { p ->
        CareModeContent(p, patientName, tabs, tab, tabKey, profile, patientUid, onFindDoctor)
    }
}

/** Runs [block] with busy/error handling; on success shows [ok] and reloads the lists. */
internal fun careAct(scope: CoroutineScope, busy: MutableState<Boolean>, errorMsg: MutableState<String?>, infoMsg: MutableState<String?>,
                     reload: MutableIntState, block: suspend () -> Unit, ok: String? = null) {
        // The old error is cleared before the block runs, so a message from an earlier action does
        // not stay up during a new one.
        scope.launch { busy.value = true; errorMsg.value = null
            // Cancellation is rethrown so that leaving the screen stops the work. A timeout falls
            // through and is shown like any other failure.
            val result: Result<Unit> = try { Result.success(block()) } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            // The reload counter goes up only on success, which makes CareScreen load its list
            // again. The info message is set only when ok is given.
            result.onSuccess { if (ok != null) infoMsg.value = ok; reload.intValue++ }
                .onFailure { errorMsg.value = it.userText() }
            // busy is reset after both success and failure.
            busy.value = false
        }
}

@Composable
fun CareScreen(onBack: () -> Unit, onOpenFor: (String, String) -> Unit) {
    val scope = rememberCoroutineScope(); val context = LocalContext.current
    val data = remember { mutableStateOf<CareData?>(null) }
    val reload = remember { mutableIntStateOf(0) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    val showInvite = remember { mutableStateOf(false) }
    // selectedMember set means the member dialog edits that member. showMember true with no
    // selection means it adds a new one.
    val selectedMember = remember { mutableStateOf<FamilyMember?>(null) }
    val showMember = remember { mutableStateOf(false) }
    // Holds the confirmation text and the action to run if the user says yes. Null means no
    // confirmation is open.
    val pending = remember { mutableStateOf<Pair<String, suspend () -> Unit>?>(null) }
    val busy = remember { mutableStateOf(false) }

    // Runs [block] with busy/error handling, then reloads the list.
    fun act(block: suspend () -> Unit, ok: String? = null) = careAct(scope, busy, errorMsg, infoMsg, reload, block, ok)

    // Runs on first composition and again after each reload increment. An increment during a load
    // cancels that load and starts a new one.
    LaunchedEffect(reload.intValue) {
        // A failed load keeps the previous data and shows only the error.
        val result: Result<CareData> = try { Result.success(CareApi.list()) } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess {
            data.value = it; errorMsg.value = null
            // Keep dose alarms only for the patients currently cared for (active, not paused).
            MedAlarms.pruneCare(context, it.caringFor.filter { c -> c.status == "active" && c.paused == null }.map { c -> c.patientUid }.toSet())
        }.onFailure { errorMsg.value = it.userText() }
        // A notice is moved into infoMsg once and then cleared, so it shows a single time. This
        // happens after every load, whether it succeeded or failed.
        RxNav.notice.value?.let { infoMsg.value = it; RxNav.notice.value = null }
    }

    val scheme = MaterialTheme.colorScheme
    Scaffold(topBar = { BackTopBar(tr("Caregivers & family", "কেয়ারগিভার ও পরিবার"), onBack) }) { p ->
        LazyColumn(Modifier.fillMaxSize().padding(p).testTag("care_screen"), contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Messages are added before the loading check, so an error from the first load shows
            // even while the data is still null.
            careScreenItems(errorMsg, infoMsg)
            val d = data.value
            // Returning from the LazyColumn builder stops any more items while there is no data.
            if (d == null) { item { Text(tr("Loading…", "লোড হচ্ছে…"), Modifier.padding(16.dp), color = scheme.onSurfaceVariant) }; return@LazyColumn }
            item { Card { CaretakerCardContent(d, scope, scheme, busy, errorMsg, infoMsg, reload, pending, showInvite) } }
            // The card uses the screen's act, so its actions share the same busy flag and messages
            // and trigger a reload.
            if (d.caringFor.isNotEmpty()) item { Card { CaringForCard(d, busy, onOpenFor) { block, ok -> act(block, ok) } } }
            item { with(CareItemContent(scheme, d, selectedMember, showMember)) { FamilyContent() } }
            if (d.history.isNotEmpty()) item {
                Card { Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(tr("History", "ইতিহাস"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    // Sorted with the newest first by the event's at value.
                    d.history.sortedByDescending { it.at }.forEach { e -> Text(CareText.event(e), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
                } }
            }
        }
    }

    // On a successful invite the dialog closes, a sent message shows and the list reloads.
    if (showInvite.value) {
        InviteDialog({ showInvite.value = false }, {
            showInvite.value = false; infoMsg.value = CareText.sent(); reload.intValue++
        })
    }
    // The member dialog is shown only after data has loaded, because saving and deleting build on
    // d.family.
    data.value?.let { d -> if (showMember.value || selectedMember.value != null) {
        val current = selectedMember.value
        // Delete is offered only when editing an existing member. In add mode null is passed,
        // which hides delete.
        MemberDialog(current, { showMember.value = false; selectedMember.value = null }, if (current == null) null else {
            {
                // Removes the first entry equal to current from the loaded list, then sends the
                // whole list with familySet.
                act({ CareApi.familySet(d.family - current) })
                selectedMember.value = null
            }
        }) { edited ->
            val next = if (selectedMember.value == null) d.family + edited.copy(id = "fam_${System.currentTimeMillis()}") else d.family.map { if (it.id == edited.id) edited else it }
            // The dialog closes before the save runs, so a failure shows as the screen's error
            // message, not inside the dialog.
            showMember.value = false; selectedMember.value = null
            act({ CareApi.familySet(next) }, tr("Saved", "সেভ হয়েছে"))
        }
    } }
    // Confirmation for the destructive actions queued in pending.
    pending.value?.let { (text, action) ->
        FormDialog(tr("Are you sure?", "নিশ্চিত?"),
            onDismiss = { pending.value = null },
            content = { Text(text, style = MaterialTheme.typography.bodyLarge) },
            confirmButton = { TextButton(onClick = { pending.value = null; act(action) }, enabled = !busy.value) { Text(tr("Yes", "হ্যাঁ")) } },
            dismissButton = { TextButton(onClick = { pending.value = null }) { Text(tr("No", "না")) } }
        )
    }
}

/** The patients this user cares for: answer an invitation, open an active link, or step back. */
@Composable
private fun CaringForCard(d: CareData, busy: MutableState<Boolean>, onOpenFor: (String, String) -> Unit,
                          act: (suspend () -> Unit, String?) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(tr("Patients you care for", "যাদের কেয়ার নিচ্ছেন"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        d.caringFor.forEach { m ->
            HorizontalDivider()
            Text(m.patientName.ifBlank { "-" }, fontWeight = FontWeight.SemiBold)
            // An "active" link shows a pause note only if CareText.paused gives one. An "accepted"
            // link waits for the patient.
            when (m.status) {
                "active" -> CareText.paused(m.paused)?.let { SmallNote(it) }
                "accepted" -> SmallNote(CareText.waitPatient())
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Open is offered only for active, unpaused links, the same links whose dose
                // alarms CareScreen keeps. CareMode.name is set before navigating.
                if (m.status == "active" && m.paused == null) SmallAction(tr("Open", "খুলুন"), R.drawable.ic_chevron_right,
                    { CareMode.name.value = m.patientName; onOpenFor(m.patientUid, m.patientName) }, primary = true)
                // Any status other than active or accepted is treated as an invitation to answer.
                // Active and accepted links both get Step back.
                if (m.status != "active" && m.status != "accepted") {
                    // Saying yes passes a confirmation message. Saying no and stepping back pass
                    // none, so those actions only reload the list.
                    SmallAction(tr("Say yes", "রাজি"), R.drawable.ic_check_circle, { act({ CareApi.respond(m.patientUid, true) }, CareText.accepted()) }, primary = true, busy = busy.value)
                    SmallAction(tr("Say no", "না"), R.drawable.ic_close, { act({ CareApi.respond(m.patientUid, false) }, null) }, busy = busy.value)
                } else SmallAction(tr("Step back", "সরে যান"), R.drawable.ic_close, { act({ CareApi.leave(m.patientUid) }, null) }, busy = busy.value)
            }
        }
    }
}

/**
 * Dismissing the invite dialog is ignored while a send is busy, and Cancel is disabled then too,
 * so the dialog cannot close under a running request.
 */
@Composable private fun InviteDialog(onDismiss: () -> Unit, onSubmit: () -> Unit) {
    val scope = rememberCoroutineScope(); val email = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }; val error = remember { mutableStateOf<String?>(null) }
    FormDialog(tr("Add a caregiver", "কেয়ারগিভার যোগ করুন"),
        onDismiss = { if (!busy.value) onDismiss() },
        content = { InviteDialogFields(email, error) },
        confirmButton = { InviteDialogButton(scope, onSubmit, busy, error, email) },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy.value) { Text(tr("Cancel", "বাতিল")) } })
}

@Composable private fun MemberDialog(member: FamilyMember?, onDismiss: () -> Unit, onDelete: (() -> Unit)?, onSave: (FamilyMember) -> Unit) {
    // The fields are filled from member only when the dialog first composes, because remember has
    // no key.
    val name = remember { mutableStateOf(member?.name ?: "") }
    val relation = remember { mutableStateOf(member?.relation ?: "") }
    // Age is edited as text and starts empty when the member has no age.
    val age = remember { mutableStateOf(member?.age?.toString() ?: "") }
    val gender = remember { mutableStateOf(member?.gender ?: "") }
    val phone = remember { mutableStateOf(member?.phone ?: "") }
    // Adding a member shows a generic title. Editing shows the member's current name.
    FormDialog(if (member == null) tr("Family member", "পরিবারের সদস্য") else member.name,
        onDismiss = onDismiss,
        content = { MemberDialogFields(onDelete, name, relation, age, gender, phone)() },
        confirmButton = { MemberDialogActions(onSave, member, name, relation, age, gender, phone)() },
        dismissButton = { TextButton(onClick = onDismiss) { Text(tr("Cancel", "বাতিল")) } })
}

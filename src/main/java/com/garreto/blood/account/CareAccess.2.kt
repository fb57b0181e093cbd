package com.garreto.blood.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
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
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.DetailPaneScope
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.invoice.invOn
import com.garreto.blood.rx.MedAlarms
import com.garreto.blood.rx.RxNav
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.CancellationException

/**
 * Banner shown on every screen where the caregiver acts for a patient.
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
    val req = remember { mutableStateOf<JSONObject?>(null) }
    val loaded = remember { mutableStateOf(false) }; val errorMsg = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(patientUid, reqId) {
        while (true) {
            // The next poll waits 10s after each call finishes, so a slow call stretches the
            // interval. The first fetch runs at once.
            val result: Result<JSONObject> = try { Result.success(CareApi.watchAmbulance(patientUid, reqId)) } catch (e: Throwable) {
                // Real cancellation propagates; a timeout is reported like any other failure.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            // A success clears any error. A failure keeps the last request, but the error text
            // hides it.
            result.onSuccess { req.value = it; loaded.value = true; errorMsg.value = null }
                .onFailure { errorMsg.value = it.userText() }
            delay(10_000)
        }
    }
    Scaffold(topBar = { BackTopBar(tr("Ambulance request (view only)", "অ্যাম্বুলেন্স ডাক (শুধু দেখা)"), onBack) }) { p ->
        val scheme = MaterialTheme.colorScheme
        Column(Modifier.fillMaxSize().padding(p).testTag("care_ambulance"), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            val r = req.value
            when {
                errorMsg.value != null -> Text(errorMsg.value!!, Modifier.padding(16.dp), color = scheme.onSurfaceVariant)
                r == null -> Text(if (loaded.value) tr("কোনো অনুরোধ নেই", "No request") else tr("লোড হচ্ছে…", "Loading…"), Modifier.padding(16.dp), color = scheme.onSurfaceVariant)
                else -> AmbulanceCard(r)
            }
        }
    }
}
@Composable
fun CareDoctorsScreen(patientUid: String, patientName: String, profile: Profile, onBack: () -> Unit) {
    // Sets the acting patient during composition, so CareDoctorsDetail reads it on its first
    // frame. It re-runs only when patientUid changes. The 0 is just the remembered value.
    remember(patientUid) { CareMode.asUid.value = patientUid; CareMode.name.value = patientName; 0 }
    Scaffold(topBar = { BackTopBar(tr("Find a doctor", "ডাক্তার খুঁজুন"), onBack) }) { p ->
        Column(Modifier.fillMaxSize().padding(p).testTag("care_doctors")) {
            CareActingCard(patientName)
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) { DetailPaneScope { CareDoctorsDetail(profile) } }
        }
    }
}

// Caregiver's view of a patient: tabbed Rx, Serials, Receipts and Weight areas.
@Composable
fun CareModeScreen(patientUid: String, patientName: String, profile: Profile, onBack: () -> Unit, onAuth: () -> Unit = {}) {
    remember(patientUid) { CareMode.asUid.value = patientUid; CareMode.name.value = patientName; 0 }
    // The remember block sets the uid during composition, so children see it on their first frame.
    // This effect clears it when the screen leaves or the uid changes, and the old onDispose runs
    // before the new uid is set.
    DisposableEffect(patientUid) { CareMode.asUid.value = patientUid; onDispose { CareMode.asUid.value = null } }
    val tabKey = remember { mutableStateOf("rx") }
    val invOn = invOn("my_expenses")
    // An open-prescription request switches back to the Rx tab.
    val rxOpen by RxNav.rxId
    // Fires only when the requested id changes to non-null. Clearing it doesn't move tabs.
    LaunchedEffect(rxOpen) { if (rxOpen != null) tabKey.value = "rx" }
    val wEnabled = featureOn("weight_log")
    val tabs = listOf("rx", "serials") + (if (invOn) listOf("receipts") else emptyList()) +
               (if (wEnabled) listOf("weight") else emptyList())
    // Falls back to Rx when the stored tab is no longer offered, e.g. "weight" after weight_log
    // turns off. tabKey keeps "weight", so that tab comes back if the flag returns.
    val tabKey2 = if (tabKey.value in tabs) tabKey.value else "rx"
    Scaffold(topBar = { BackTopBar(patientName.ifBlank { tr("Patient", "রোগী") }, onBack) }) { p ->
        Column(Modifier.fillMaxSize().padding(p).testTag("care_mode")) {
            CareActingCard(patientName)
            // Tab order is rx, serials, then receipts and weight when enabled. Labels and icons
            // map the last else to weight.
            SegmentedTabs(tabs.indices, tabs.indexOf(tabKey2), { i -> tabKey.value = tabs[i] },
                { i -> when (tabs[i]) { "rx" -> tr("Rx & Reminders", "প্রেসক্রিপশন ও রিমাইন্ডার"); "serials" -> tr("My Serials", "আমার সিরিয়াল"); "receipts" -> tr("Receipts", "রিসিট"); else -> tr("Weight", "ওজন") } },
                { i -> when (tabs[i]) { "rx" -> R.drawable.ic_prescription; "serials" -> R.drawable.ic_flower2; "receipts" -> R.drawable.ic_receipt; else -> R.drawable.ic_monitor_weight } })
            Box(Modifier.weight(1f)) {
                when (tabKey2) { "serials" -> CareSerial(profile); "receipts" -> CareReceipts()
                                 "weight" -> CareWeightArea(); else -> CareRx() }
            }
        }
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
    val selectedMember = remember { mutableStateOf<FamilyMember?>(null) }
    val showMember = remember { mutableStateOf(false) }
    val pending = remember { mutableStateOf<Pair<String, suspend () -> Unit>?>(null) }
    val busy = remember { mutableStateOf(false) }

    // Runs [block] with busy/error handling, then reloads the list.
    fun act(block: suspend () -> Unit, ok: String? = null) {
        scope.launch { busy.value = true; errorMsg.value = null
            val result: Result<Unit> = try { Result.success(block()) } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess { if (ok != null) infoMsg.value = ok; reload.intValue++ }
                .onFailure { errorMsg.value = it.userText() }
            busy.value = false
        }
    }

    // Every act() success or invite bumps reload, which restarts this effect and refetches. Any
    // fetch still running is cancelled.
    LaunchedEffect(reload.intValue) {
        val result: Result<CareData> = try { Result.success(CareApi.list()) } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess {
            data.value = it; errorMsg.value = null
            // Keep dose alarms only for the patients currently cared for (active, not paused).
            MedAlarms.pruneCare(context, it.caringFor.filter { c -> c.status == "active" && c.paused == null }.map { c -> c.patientUid }.toSet())
        }.onFailure { errorMsg.value = it.userText() }
        // The notice is read once and then cleared, so it shows after the next list load only.
        RxNav.notice.value?.let { infoMsg.value = it; RxNav.notice.value = null }
    }

    val scheme = MaterialTheme.colorScheme
    Scaffold(topBar = { BackTopBar(tr("Caregivers & family", "কেয়ারগিভার ও পরিবার"), onBack) }) { p ->
        Column(Modifier.fillMaxSize().padding(p).testTag("care_screen").verticalScroll(rememberScrollState())) {
            errorMsg.value?.let { Text(it, Modifier.padding(16.dp), color = scheme.error) }
            infoMsg.value?.let { Text(it, Modifier.padding(16.dp), color = scheme.primary) }
            val d = data.value
            if (d == null) { Text(tr("Loading…", "লোড হচ্ছে…"), Modifier.padding(16.dp), color = scheme.onSurfaceVariant) }
            else {
                CareSwitcher("caring_for", tr("Patients you care for", "যাদের কেয়ার নিচ্ছেন"), tr("Turn these on to view their prescriptions (read-only).", "এদের প্রেসক্রিপশন দেখতে অন করুন (শুধু দেখা যাবে)।"),
                    d.caringFor.map { m -> SwitcherModel(m.patientUid.hashCode(), m.patientName, listOfNotNull(m.patientPhone, if (m.status == "pending") tr("pending", "অপেক্ষমান") else null, if (m.paused != null) tr("paused", "বিরতি") else null), enabled = m.status == "active" && m.paused == null, onEnabled = { on -> act({ if (on) CareApi.resume(m.patientUid) else CareApi.pause(m.patientUid, pausedUntil = null) }) }) },
                    headerAction = { Text("+ ${tr("Add", "যোগ")}", Modifier.clickable { showInvite.value = true }, color = scheme.primary, fontWeight = FontWeight.SemiBold) },
                    onClick = { i -> CareMode.name.value = d.caringFor[i].patientName; onOpenFor(d.caringFor[i].patientUid, d.caringFor[i].patientName) },
                    onArchive = { i -> val patient = d.caringFor[i]
                        val archive: suspend () -> Unit = { CareApi.archive(patient) }
                        pending.value = tr("Their prescriptions, ambulance requests, health logs and doses stop reaching the app, and their device stops being trusted to read your health info. This cannot be undone from here — only the patient can grant access again after archiving.", "এদের প্রেসক্রিপশন, অ্যাম্বুলেন্স অনুরোধ, স্বাস্থ্য লগ ও ডোজ অ্যাপে আসা বন্ধ হবে, এবং তাদের ডিভাইসের ওপর ভরসাও উঠে যাবে যে আপনার স্বাস্থ্যের তথ্য পড়বে। এটা এখান থেকে ফিরিয়ে আনা যাবে না — আর্কাইভের পর অনুমতি আবার দিতে পারবে শুধু রোগী নিজে।") to archive
                    })
                SectionHeader(tr("Family members", "পরিবারের সদস্য"), h = null) { Text("+ ${tr("Add", "যোগ")}", Modifier.clickable { selectedMember.value = null; showMember.value = true }, color = scheme.primary, fontWeight = FontWeight.SemiBold) }
                if (d.family.isEmpty()) EmptyHint(tr("No family members added.", "কোনো পরিবারের সদস্য যোগ করা হয়নি।"))
                // Tapping a member opens edit mode through selectedMember. showMember stays false,
                // since it only marks adding.
                d.family.forEach { m -> Ringed(m.name, onClick = { selectedMember.value = m; showMember.value = false }) {
                    Column(Modifier.weight(1f)) { Text(m.name, fontWeight = FontWeight.SemiBold); Text(listOfNotNull(m.relation, m.age?.let { tr("$it yrs", "$it বছর") }, m.phone).joinToString(" · "), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
                } }
                Spacer(Modifier.height(80.dp))
            }
        }
    }

    if (showInvite.value) {
        InviteDialog({ showInvite.value = false }, {
            showInvite.value = false; infoMsg.value = CareText.sent(); reload.intValue++
        })
    }
    // The dialog stays open while adding (showMember) or editing (selectedMember). It needs loaded
    // data because saves rebuild d.family.
    data.value?.let { d -> if (showMember.value || selectedMember.value != null) {
        val current = selectedMember.value
        // onDelete is null when adding, which hides the remove action.
        MemberDialog(current, { showMember.value = false; selectedMember.value = null }, if (current == null) null else {
            {
                // Drops the first entry equal to current and saves the rest as the full list.
                act({ CareApi.saveFamily(d.family - current) })
                selectedMember.value = null
            }
        }) { edited ->
            val next = if (selectedMember.value == null) d.family + edited else d.family.map { if (it.id == edited.id) edited else it }
            // The dialog closes before the save finishes. A failure shows in errorMsg and the list
            // stays as loaded.
            showMember.value = false; selectedMember.value = null
            act({ CareApi.saveFamily(next) }, tr("Saved", "সেভ হয়েছে"))
        }
    } }
    // Confirmation for the destructive actions queued in pending.
    pending.value?.let { (text, action) ->
        FormDialog(tr("Are you sure?", "নিশ্চিত?"),
            onDismiss = { pending.value = null },
            body = { Text(text, style = MaterialTheme.typography.bodyLarge) },
            confirm = { TextButton(onClick = { pending.value = null; act(action) }, enabled = !busy.value) { Text(tr("Yes", "হ্যাঁ")) } },
            dismiss = { TextButton(onClick = { pending.value = null }) { Text(tr("No", "না")) } }
        )
    }
}

@Composable private fun InviteDialog(onDismiss: () -> Unit, onSubmit: () -> Unit) {
    val scope = rememberCoroutineScope(); val name = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }; val error = remember { mutableStateOf<String?>(null) }
    FormDialog(tr("Add a caregiver", "কেয়ারগিভার যোগ করুন"),
        onDismiss = { if (!busy.value) onDismiss() },
        body = {
            Text(CareText.inviteBody(), color = MaterialTheme.colorScheme.onSurfaceVariant)
            OutlinedTextField(name.value, { error.value = null; name.value = it }, singleLine = true, isError = error.value != null,
                supportingText = error.value?.let { { Text(it) } },
                label = { Text(tr("Your name (as the caregiver knows you)", "আপনার নাম (কেয়ারগিভার যেভাবে চেনেন)")) }, modifier = Modifier.fillMaxWidth())
        },
        confirm = {
            TextButton(onClick = {
                if (name.value.trim().isEmpty()) error.value = CareText.nameNeeded()
                else {
                    // busy is set before launch, so a second tap can't submit twice. While busy,
                    // dismiss and Cancel do nothing.
                    busy.value = true; error.value = null
                    scope.launch {
                        // onSubmit lets the parent close this dialog, show the sent text and
                        // reload the list.
                        runCatching { CareApi.invite(name.value.trim()) }.onSuccess { onSubmit() }.onFailure { error.value = it.userText() }
                        busy.value = false
                    }
                }
            }, enabled = name.value.trim().isNotEmpty() && !busy.value) { Text(tr("Add", "যোগ")) }
        }, dismiss = { TextButton(onClick = onDismiss, enabled = !busy.value) { Text(tr("Cancel", "বাতিল")) } })
}

/**
 * Fields start from member on first composition only. The dialog leaves composition when closed,
 * so the next member starts fresh.
 */
@Composable private fun MemberDialog(member: FamilyMember?, onDismiss: () -> Unit, onDelete: (() -> Unit)?, onSave: (FamilyMember) -> Unit) {
    val name = remember { mutableStateOf(member?.name ?: "") }
    val relation = remember { mutableStateOf(member?.relation ?: "") }
    val age = remember { mutableStateOf(member?.age?.toString() ?: "") }
    val gender = remember { mutableStateOf(member?.gender ?: "") }
    val phone = remember { mutableStateOf(member?.phone ?: "") }
    FormDialog(if (member == null) tr("Family member", "পরিবারের সদস্য") else member.name,
        onDismiss = onDismiss,
        body = {
            if (onDelete != null) TextAction(tr("Remove this member", "এই সদস্যকে সরান"), onDelete, Modifier.padding(0.dp))
            OutlinedTextField(name.value, { name.value = it }, label = { Text(tr("Name", "নাম")) }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(relation.value, { relation.value = it }, label = { Text(tr("Relation (Son / Mother …)", "সম্পর্ক (ছেলে / মা …)")) }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(age.value, { age.value = it.filter { ch -> ch.isDigit() }.take(3) }, label = { Text(tr("Age", "বয়স")) }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Number))
            OutlinedTextField(gender.value, { gender.value = it }, label = { Text(tr("Gender", "লিঙ্গ")) }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(phone.value, { phone.value = it }, label = { Text(tr("Mobile number (optional)", "মোবাইল নম্বর (ঐচ্ছিক)")) }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Phone))
        },
        confirm = {
            TextButton(onClick = {
                onSave(FamilyMember(id = member?.id ?: idOf("fam_m"), name = name.value.trim(),
                    relation = relation.value.trim(), age = age.value.toIntOrNull(),
                    gender = gender.value.trim(), phone = phone.value.trim())
                )
            }, enabled = name.value.trim().isNotEmpty()) { Text(tr("Save", "সেভ")) }
        }, dismiss = { TextButton(onClick = onDismiss) { Text(tr("Cancel", "বাতিল")) } })
}

/*
 * Three composables for a prescription feature: an assistant's view of a doctor's chamber
 * workspace, a doctor's own prescription list with its write and view dialogs, and a panel for
 * managing the doctor's assistant team. Each one loads its data in a LaunchedEffect through RxApi
 * or Appointments. The call is wrapped in a try/catch that rethrows ordinary cancellation but
 * turns timeouts into failures, and the result is written into remembered Compose state that
 * decides which branch of the UI renders. Dialogs appear while a state holder is non-null or true
 * (open, picking, writingFor, removing) and close when it is reset.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.cancelVerb
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.Practice
import com.garreto.blood.pay.PayGate
import com.garreto.blood.shop.offline.OffBiz
import com.garreto.blood.shop.offline.OfflineBizCard
import com.garreto.blood.work.ChamberTabs
import com.garreto.blood.work.LocalWorkKey
import com.garreto.blood.work.MenuTab
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.MyBizList
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.PaneFit
import com.garreto.blood.work.WorkFrame
import com.garreto.blood.work.info.PreviewPart
import com.garreto.blood.work.menus.MenuCtx
import com.garreto.blood.work.rememberChamberUnits
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Shows the chamber workspace of a doctor whom the signed-in user assists, or a loading, error or
 * empty header while no matching business is found in the current work summary.
 */
@Composable
fun RxAssistScreen(onBack: () -> Unit, doctorUid: String? = null, onDoctor: (MyBiz) -> Unit = {}) {
    // A null value means the list has not arrived yet, which keeps loading apart from an empty
    // list.
    var doctors by remember { mutableStateOf<List<RxDoctor>?>(null) }
    // The state object is kept, not only the delegate, so it can be passed to
    // RxAssistScreenWorkFrame along with the other holders.
    val errorState = remember { mutableStateOf<String?>(null) }
    var errorMsg by errorState
    LaunchedEffect(Unit) {
        // Cancellation propagates; timeouts are reported like any other failure.
        val result = try {
            Result.success(RxApi.assisting())
        } catch (e: Throwable) {
            // TimeoutCancellationException is a subclass of CancellationException, so it has to be
            // excluded explicitly or timeouts would be rethrown too.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { doctors = it }
            .onFailure { errorMsg = it.userText() }
    }
    val d = doctors
    // Prefers the doctor whose uid equals doctorUid and otherwise takes the first one. For
    // example, with doctorUid "b" and loaded uids [a, c], "a" is chosen; with doctorUid null the
    // first entry is also used.
    val doctor = d?.firstOrNull { it.uid == doctorUid } ?: d?.firstOrNull()
    // Before the list loads, or if it fails, the uid falls back to doctorUid, so the business can
    // still be found in the summary.
    val uid = doctor?.uid ?: doctorUid
    // The business is matched by its assist key in the work summary. A null result hides the work
    // content and leaves only the header states.
    val biz = uid?.let { u ->
        MyBizList.of(MyWork.summary.value)
            .firstOrNull { it.key == MyBizList.assistKey(u) }
    }
    val hasPay = PayGate.rememberBiz("chamber")
    // Keyed on uid, so switching doctors starts again with an empty assists list.
    val assistsState = remember(uid) { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    val assists by assistsState
    val units = rememberChamberUnits(biz)
    val menu: List<MenuTab> = ChamberTabs.of(units, assists)
    val physio = doctor?.type == "physio"
    // Packages need both a physio doctor and the "pro_packages" feature. The "packages" menu flag
    // below depends only on physio.
    val packages = physio && featureOn("pro_packages")
    // The flags collect optional capabilities. A physio chamber with payments on gets {payOn,
    // packages}, and a plain doctor without payments gets an empty set.
    val ctx = MenuCtx(status = "approved",
        flags = setOfNotNull(if (hasPay) "payOn" else null, if (physio) "packages" else null))
    // The key-switch callback looks the key up in the summary again and calls onDoctor only when a
    // business with that key exists.
    WorkFrame(
        biz, "assistant", ctx, onBack,
        { key -> MyBizList.of(MyWork.summary.value).firstOrNull { it.key == key }?.let(onDoctor) }, {},
        queueTabs = menu,
        fitOf = { k -> if (k.main == "receipts") PaneFit.SCROLL else PaneFit.SELF },
        headerSlot = { _ -> if (biz == null) {
            // The error takes precedence over loading. Once the list has loaded with no matching
            // business, the "not an assistant" state shows even if the list itself is non-empty.
            when {
                errorMsg != null -> ErrorText(errorMsg)
                d == null -> LoadingBox()
                else -> EmptyState(R.drawable.ic_group_round,
                    tr("You're not an assistant yet", "আপনি এখনো কারো সহকারী নন"),
                    tr("Ask the doctor to add your email as an assistant.", "ডাক্তারকে বলুন আপনার ইমেইল সহকারী হিসেবে যোগ করতে।"),
                    Modifier.fillMaxWidth().padding(top = 32.dp))
            }
        } },
        contentSlot = { part, _, _ ->
            if (biz != null && doctor != null) {
                // Renders a part only when both the business and the doctor are known. Part names
                // not listed here render nothing.
                when (part) {
                    "preview" -> PreviewPart(biz)
                    "rights" -> AssistRightsList()
                    "offline" -> OfflineBizCard("chamber", doctor.uid, OffBiz(doctor.name))
                }
            }
        },
    ) { key, _, modifier ->
        if (biz != null) Column(modifier) {
            // The returned function is invoked with this Column scope and the tab key, and it
            // receives the shared state holders rather than their current values.
            RxAssistScreenWorkFrame(doctor, d, packages, hasPay, assistsState, errorState, biz, units)(this, key) {}
        }
    }
}

/**
 * Lists the signed-in doctor's prescriptions, lets them pick a target and write a new one, and
 * opens a prescription directly when the work key names its id.
 */
@Composable
fun RxDoctorTab() {
    // A null value means the list is still loading.
    var list by remember { mutableStateOf<List<Rx>?>(null) }
    var chambers by remember { mutableStateOf<List<String>>(emptyList()) }
    var rules by remember { mutableStateOf(Practice.RxRules()) }
    // Becomes true once the rules have been resolved, and the editor dialog stays closed until
    // then.
    var setUp by remember { mutableStateOf(false) }
    val mode = rules.mode
    // Failures in this effect are dropped through getOrNull, leaving empty chambers and default or
    // type-based rules instead of an error message.
    LaunchedEffect(Unit) {
        val provider = try {
            Result.success(Appointments.mine())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }.getOrNull()
        chambers = provider?.chambers?.map { it.label } ?: emptyList()
        val saved = try {
            Result.success(RxApi.myRules())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }.getOrNull()
        // Without saved rules, fall back to the defaults for the provider's type.
        rules = saved ?: provider?.let {
            // A blank provider type is treated as "doctor" when choosing the rules mode.
            Practice.RxRules.of(Practice.rxMode(it.type.ifBlank { "doctor" }, it.system))
        } ?: Practice.RxRules()
        // Set even when both calls fail, so writing is never blocked for good, just done with
        // default rules.
        setUp = true
    }
    // Incrementing this counter restarts the list-loading effect below.
    var reload by remember { mutableIntStateOf(0) }
    val errorMsgState = remember { mutableStateOf<String?>(null) }
    var errorMsg by errorMsgState
    val openState = remember { mutableStateOf<Rx?>(null) }
    var open by openState
    val pickingState = remember { mutableStateOf(false) }
    var picking by pickingState
    // Survives configuration changes through RX_TARGET_SAVER, so a half-started write reopens
    // afterwards.
    val writingForState = rememberSaveable(stateSaver = RX_TARGET_SAVER) { mutableStateOf<RxTarget?>(null) }
    var writingFor by writingForState
    LaunchedEffect(reload) {
        val result = try {
            Result.success(RxApi.doctorList())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess {
                list = it
                // The error is cleared only on success. On failure the previously loaded list
                // stays in place.
                errorMsg = null
            }
            .onFailure { errorMsg = it.userText() }
    }
    val wanted = LocalWorkKey.current.id
    // Keyed on the wanted id, so a new work key can open its own prescription once.
    var openedWanted by rememberSaveable(wanted) { mutableStateOf(false) }
    // Opens the prescription named by the work key once, as soon as the list contains it.
    LaunchedEffect(wanted, list) {
        // If the list never contains the wanted id, nothing opens and the flag stays false.
        if (wanted != null && !openedWanted) {
            list?.firstOrNull { it.id == wanted }?.let {
                open = it
                openedWanted = true
            }
        }
    }
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            RxDoctorTabPickButton(pickingState, mode, errorMsgState)(this)
        }
        val rxs = list
        // Null list with no error shows loading, and a non-empty list shows cards keyed by id. An
        // empty list, or a null list after an error, falls through to the empty item.
        if (rxs == null && errorMsg == null) {
            item { LoadingBox() }
        } else if (!rxs.isNullOrEmpty()) {
            items(rxs, key = { it.id }) { rx ->
                RxListCard(rx, true, RxDoctorTabOpenAction(rx, openState))
            }
        } else {
            item { RxDoctorTabEmptyItem(mode)(this) }
        }
    }
    // The picker dialog stays open while picking is true, and its back action and dismiss both
    // clear it.
    if (picking) {
        FullScreenDialog({ picking = false }) {
            Scaffold(topBar = { RxDoctorTabBackAction(pickingState)() }) { padding ->
                RxDoctorTabScaffoldContent(writingForState, mode, pickingState)(padding)
            }
        }
    }
    // A target chosen before the rules load is held back until setUp turns true, and the editor
    // then opens on its own.
    val target = writingFor?.takeIf { setUp }
    if (target != null) {
        // After a save the editor closes, the list reloads and the saved prescription opens in the
        // detail dialog.
        RxEditorDialog(target, chambers, { writingFor = null }, rules) { rx ->
            writingFor = null
            reload++
            open = rx
        }
    }
    val rx = open
    if (rx != null) {
        // The detail dialog's second callback reloads the list, for example after the prescription
        // changes.
        RxDetailDialog(rx, true, { open = null }, { reload++ })
    }
}

/**
 * Lets a doctor view, invite and remove assistants. Every change goes through one helper that
 * tracks busy state and shows a success or error message.
 */
@Composable
fun RxTeamContent() {
    val scope = rememberCoroutineScope()
    var team by remember { mutableStateOf<RxTeam?>(null) }
    var email by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var infoMsg by remember { mutableStateOf<String?>(null) }
    var removing by remember { mutableStateOf<RxTeamMember?>(null) }

    // Runs a team change, showing [ok] on success and the error text on failure.
    fun change(block: suspend () -> RxTeam, ok: String) {
        // Both messages are cleared at the start so an earlier result does not stay visible next
        // to the new one. The busy flag disables the buttons until the call ends.
        scope.launch {
            busy = true
            errorMsg = null
            infoMsg = null
            val result = try {
                Result.success(block())
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result
                .onSuccess {
                    team = it
                    infoMsg = ok
                }
                .onFailure { errorMsg = it.userText() }
            busy = false
        }
    }

    LaunchedEffect(Unit) {
        val result = try {
            Result.success(RxApi.team())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { team = it }
            .onFailure { errorMsg = it.userText() }
    }
    Column(
        Modifier.fillMaxWidth().padding(16.dp).testTag("rx_team"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        val t = team
        // While the team is null only loading is shown. After a failed load nothing renders here,
        // and only ErrorText below shows the error.
        if (t == null) {
            if (errorMsg == null) LoadingBox()
        } else if (t.allowed) {
            Text(TeamText.intro(), style = MaterialTheme.typography.bodyMedium)
            AssistRightsList()
            for (member in t.members) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            if (member.name.isNotBlank()) "${member.name} · ${member.email}" else member.email,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Text(
                            if (member.status == "active") tr("Assistant", "সহকারী") else TeamText.invited(),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    TextButton(onClick = { removing = member }, enabled = !busy) {
                        Text(TeamText.remove())
                    }
                }
            }
            // The invite row is hidden once the team is full. For example, with max 3 and 3
            // members, no field appears.
            if (t.members.size < t.max) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = email,
                        onValueChange = { email = it.trim().take(200) },
                        modifier = Modifier.weight(1f).testTag("rx_team_email"),
                        label = { Text(TeamText.email()) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        singleLine = true,
                    )
                    TextButton(
                        onClick = {
                            val address = email.lowercase(Locale.ROOT)
                            change({
                                val updated = RxApi.teamAdd(address)
                                // Cleared only after teamAdd returns, so a failed invite keeps the
                                // typed address for another try.
                                email = ""
                                updated
                            }, TeamText.invitedToast())
                        },
                        modifier = Modifier.testTag("rx_team_invite"),
                        enabled = !busy && email.contains("@"),
                    ) {
                        ButtonContent(busy, TeamText.invite())
                    }
                }
            }
        } else {
            Text(TeamText.noTeam(), style = MaterialTheme.typography.bodyMedium)
        }
        ErrorText(errorMsg)
        InfoText(infoMsg)
    }
    // A member waiting to be removed triggers a confirmation dialog that names them by name, or by
    // email when the name is blank.
    val member = removing
    if (member != null) {
        FormDialog(
            tr("Are you sure?", "নিশ্চিত?"),
            { removing = null },
            {
                Text(
                    TeamText.removeAsk(member.name.ifBlank { member.email }),
                    style = MaterialTheme.typography.bodyLarge,
                )
            },
            {
                TextButton(
                    onClick = {
                        removing = null
                        change({ RxApi.teamRemove(member.email) }, TeamText.removedToast())
                    },
                    enabled = !busy,
                ) {
                    ButtonContent(busy, TeamText.remove())
                }
            },
            {
                TextButton(onClick = { removing = null }) {
                    Text(cancelVerb())
                }
            },
        )
    }
}

/*
 * Compose UI for an organisation's membership: picking and saving its join rule, showing member
 * counts, letting a user join or withdraw a request, and a join screen reached by code. Each
 * composable keeps remembered state keyed on the org id or code. A LaunchedEffect fetches from
 * OrgApi unless an initial value was passed and the retry counter is still zero, and a failed load
 * shows a retry row that bumps that counter. Cancellation other than a timeout is rethrown so the
 * fetch stops with the composition, while timeouts become error text. Button actions run in a
 * composition scope with a busy flag that disables the button.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.SmallNote
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.padding
import com.garreto.blood.core.num
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.work.report.ReportTile
import com.garreto.blood.work.report.ReportTiles
import java.util.concurrent.CancellationException
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.work.MyWork
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.doctor.Areas

/**
 * Join-rule picker for an organisation: loads the current rule unless one is
 * passed in, lets the user choose between "review" and "auto", and saves it.
 */
@Composable
fun JoinRulePart(orgId: String, initial: String? = null) {
    // Coroutines launched here are cancelled when this composable leaves the composition, which
    // also cancels a save in flight.
    val scope = rememberCoroutineScope()
    // Keyed on orgId, so switching organisation resets the rule state to initial; okMsg, busy and
    // reload below are not keyed and carry over.
    var savedRule by remember(orgId) { mutableStateOf(initial) }
    var selected by remember(orgId) { mutableStateOf(initial) }
    var error by remember(orgId) { mutableStateOf<String?>(null) }
    var okMsg by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Retry counter: zero means the first run, and each increment re-keys the effect below.
    var reload by remember { mutableIntStateOf(0) }

    // Example: with initial = "auto" the first run returns early; after a retry reload is 1 and
    // the rule is fetched.
    LaunchedEffect(orgId, reload) {
        // A rule passed in is used as is until the user asks for a reload.
        if (initial != null && reload == 0) return@LaunchedEffect
        try {
            // The preview is looked up by id alone, and its memberRule fills both the saved and
            // the selected rule.
            val preview = OrgApi.preview(orgId, null)
            savedRule = preview.memberRule
            selected = preview.memberRule
            error = null
        } catch (e: Throwable) {
            // Timeouts are reported as errors; real cancellation is rethrown.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            error = e.userText()
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth().testTag("join_rule_part"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Local copy of the delegated state so the null check smart-casts; null means no rule is
        // known yet.
        val rule = selected
        if (rule == null) {
            // While loading with no error nothing is drawn; after a failure only the retry row
            // appears.
            error?.let { LoadFailedRow(it, { reload++ }) }
        } else {
            Column(modifier = Modifier.selectableGroup()) {
                // Each entry pairs the stored rule value with its title and subtitle, and a row
                // counts as selected when its value equals the current rule.
                listOf(
                    "review" to (OrgText.review() to OrgText.reviewSub()),
                    "auto" to (OrgText.auto() to OrgText.autoSub()),
                ).forEach { (value, labels) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                            .selectable(
                                selected = rule == value,
                                onClick = { selected = value; okMsg = null },
                                role = Role.RadioButton,
                            )
                            .testTag("join_rule_$value"),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null so the whole row's selectable modifier handles taps and
                        // radio semantics, leaving one touch target per option.
                        RadioButton(selected = rule == value, onClick = null)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text(labels.first, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                            SmallNote(labels.second)
                        }
                    }
                }
            }
            ErrorText(error)
            InfoText(okMsg)
            // The save sends the rule captured in this composition, that is the current selection;
            // picking another option clears the success note.
            Button(
                onClick = {
                    scope.launch {
                        // busy disables the button and is passed to ButtonContent until the call
                        // finishes.
                        busy = true
                        try {
                            OrgApi.setRule(orgId, rule)
                            savedRule = rule
                            error = null
                            okMsg = OrgText.saved()
                        } catch (e: Throwable) {
                            error = e.userText()
                        } finally {
                            // Runs on success, failure and cancellation alike, so the button is
                            // re-enabled in every case.
                            busy = false
                        }
                    }
                },
                enabled = !busy,
                modifier = Modifier.heightIn(min = 48.dp).testTag("join_rule_save"),
            ) { ButtonContent(busy, OrgText.save(), R.drawable.ic_done) }
        }
    }
}


// Members accounts section: three report tiles plus a by-group breakdown,
// each with a stable test tag.
@Composable
fun MembersAccounts(orgId: String, initial: MemberCounts? = null) {
    // Keyed on orgId like the failure text, so a new organisation starts from initial with no
    // error.
    var counts by remember(orgId) { mutableStateOf(initial) }
    var failed by remember(orgId) { mutableStateOf<String?>(null) }
    // Held as the state object rather than delegated, and read through intValue both as the effect
    // key and in the retry lambda.
    val retry = remember { mutableIntStateOf(0) }
    // Supplied counts are shown as they are until a retry asks for a reload.
    androidx.compose.runtime.LaunchedEffect(orgId, retry.intValue) {
        if (initial != null && retry.intValue == 0) return@LaunchedEffect
        // The call is wrapped in a Result so success and failure are applied after the try block;
        // only the counts from the response are kept.
        val result = try {
            Result.success(OrgApi.members(orgId, "active", null, false))
        } catch (e: Throwable) {
            // Cancellation propagates; a timeout is reported like any other failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // A failure leaves any previously loaded counts in place.
        result
            .onSuccess { counts = it.counts; failed = null }
            .onFailure { failed = it.userText() }
    }
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).testTag("members_accounts"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        val c = counts
        val f = failed
        // Counts take priority: once loaded they stay on screen even if a later retry fails, and
        // the failure text is then not shown.
        when {
            c == null && f != null -> LoadFailedRow(f, { retry.intValue++ })
            c == null -> Unit
            else -> {
                // Each tile gets a label, the formatted number and a stable tag.
                ReportTiles(listOf(
                    ReportTile(OrgText.members(), num(c.active), "members"),
                    ReportTile(OrgText.waiting(), num(c.requested), "requested"),
                    ReportTile(OrgText.canGive(), num(c.canDonate), "can"),
                ))
                Text(OrgText.byGroup(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                androidx.compose.foundation.layout.FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Iterating the fixed group list shows every group, and a group absent from
                    // byGroup is displayed with 0.
                    ListingExtras.GROUPS.forEach { g ->
                        val n = c.byGroup[g] ?: 0
                        Text(OrgText.groupCount(g, n), Modifier.testTag("members_group_count_$g"), style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
        }
    }
}

/**
 * Join block for an organisation found by id or invite code: shows the user's membership state and
 * offers join or withdraw. Nothing is drawn when the feature flag is off or the user already
 * belongs to the organisation. Guests see only a button that starts login. A successful fetch also
 * reports the preview through onPreview; a preview passed in is not reported.
 */
@Composable
fun OrgJoinBlock(orgId: String?, code: String?, onPreview: (OrgPreview) -> Unit = {}, initial: OrgPreview? = null) {
    if (!featureOn("org_members")) return
    // 既に所属している血液機関では表示しない
    if (orgId != null && MyWork.summary.value.bloodBanks.any { it.id == orgId }) return
    val scope = rememberCoroutineScope()
    // Read on every composition and used as an effect key, so leaving guest mode triggers the
    // fetch.
    val guest = LoginGate.isGuest()
    val preview = remember(orgId, code) { mutableStateOf<OrgPreview?>(initial) }
    val err = remember(orgId, code) { mutableStateOf<String?>(null) }
    // Holds the text of the last successful join or withdraw, shown below the controls.
    val joined = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val bump = remember { mutableIntStateOf(0) }
    // 初期 preview があれば bump されるまで再取得しない
    LaunchedEffect(orgId, code, guest, bump.intValue) {
        if (guest) return@LaunchedEffect
        if (initial != null && bump.intValue == 0) return@LaunchedEffect
        val result = try {
            // Either orgId or code may be null; both are passed as they are to the preview lookup.
            Result.success(OrgApi.preview(orgId, code))
        } catch (e: Throwable) {
            // タイムアウト以外のキャンセルはそのまま伝播させる
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { preview.value = it; err.value = null; onPreview(it) }
            .onFailure { err.value = it.userText() }
    }
    Column(
        Modifier.fillMaxWidth().testTag("org_join"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        val p = preview.value
        // The login button also bumps the counter, so a preview passed in is fetched again once
        // the user is no longer a guest.
        if (guest) {
            Button(
                onClick = { LoginGate.login(); bump.intValue++ },
                modifier = Modifier.heightIn(min = 48.dp).testTag("org_join_go"),
            ) { ButtonContent(false, OrgText.join(), R.drawable.ic_group_round) }
        } else if (p != null) {
            // mine selects the branch: "active" shows membership, "requested" offers withdrawal,
            // and any other value, null included, shows the join button.
            if (p.mine == "active") {
                // 参加済み
                Text(
                    OrgText.memberLine(), Modifier.testTag("org_join_member"),
                    style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold,
                )
            } else if (p.mine == "requested") {
                // 申請中。ここから取り下げられる
                Text(
                    OrgText.waitingLine(), Modifier.testTag("org_join_waiting"),
                    style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold,
                )
                TextButton(
                    onClick = {
                        scope.launch {
                            busy.value = true; err.value = null; joined.value = null
                            OrgApi.runCatching { leave(p.orgId) }
                                .onSuccess {
                                    // After withdrawing, the local preview is copied with mine
                                    // cleared, so the join button returns without another fetch.
                                    preview.value = p.copy(mine = null)
                                    joined.value = OrgText.withdrawnForPreview(p.name)
                                }
                                .onFailure { err.value = it.userText() }
                            busy.value = false
                        }
                    },
                    modifier = Modifier.heightIn(min = 48.dp).testTag("org_join_back"),
                    enabled = !busy.value,
                ) {
                    ButtonContent(busy.value, OrgText.takeBack())
                }
            } else {
                Button(
                    onClick = {
                        scope.launch {
                            busy.value = true; err.value = null; joined.value = null
                            // Join uses the block's own orgId and code rather than p.orgId; a
                            // result of "active" means joined at once, and any other value means a
                            // request was sent.
                            OrgApi.runCatching { join(orgId, code) }
                                .onSuccess { result ->
                                    val current = preview.value
                                    joined.value = if (result == "active") OrgText.joinedNow() else OrgText.requestSent()
                                }
                                .onFailure { err.value = it.userText() }
                            busy.value = false
                        }
                    },
                    modifier = Modifier.heightIn(min = 48.dp).testTag("org_join_go"),
                    enabled = !busy.value,
                ) {
                    ButtonContent(busy.value, OrgText.join(), R.drawable.ic_group_round)
                }
            }
        }
        // 送信結果とエラー
        InfoText(joined.value)
        ErrorText(err.value)
    }
}

/**
 * Full-screen join flow for an invite code. State holders are created here and passed to
 * OrgJoinScreenContent, so both read and write the same preview, gone flag, error and retry
 * counter. The effect looks the code up unless the user is a guest or a preview was passed in and
 * no retry has happened.
 */
@Composable
fun OrgJoinScreen(code: String, onBack: () -> Unit, preview: OrgPreview? = null) {
    // Holders keyed on code are recreated with fresh values when the code changes; the delegated
    // vars alias the same holders.
    val previewHolder = remember(code) { mutableStateOf(preview) }
    var previewState by previewHolder
    val goneHolder = remember(code) { mutableStateOf(false) }
    var goneState by goneHolder
    val errHolder = remember(code) { mutableStateOf<String?>(null) }
    var errState by errHolder
    val bumpState = remember { mutableIntStateOf(0) }
    val guest = LoginGate.isGuest()
    // Reading intValue during composition subscribes this composable, so an increment from the
    // content recomposes and re-keys the effect.
    val bump = bumpState.intValue

    LaunchedEffect(code, guest, bump) {
        // Guests get no lookup; a preview passed in is used until a retry is requested.
        if (guest || preview != null && bumpState.intValue == 0) {
            return@LaunchedEffect
        }
        try {
            val result = OrgApi.preview(null, code)
            previewState = result
            goneState = false
            errState = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) {
                throw e
            }
            // A 404 sets the gone flag instead of error text and leaves any earlier error as it
            // is; every other failure becomes error text.
            if (e is ServerError && e.status == 404) {
                goneState = true
            } else {
                errState = e.userText()
            }
        }
    }

    Scaffold(
        topBar = {
            BackTopBar(OrgText.joinTitle(), onBack)
        },
        content = { padding ->
            OrgJoinScreenContent(padding, guest, code, previewHolder, goneHolder, errHolder, bumpState)
        }
    )
}

/**
 * Forwards both arguments unchanged to Areas.label.
 */
internal fun area(s: String, integer: Int?): String {
    return Areas.label(s, integer)
}

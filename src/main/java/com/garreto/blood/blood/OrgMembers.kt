/*
 * Builds the Compose screens where an organisation's members are managed and where the signed-in
 * user sees their own memberships, with every server call going through OrgApi from a remembered
 * coroutine scope. Most actions follow one pattern: a busy flag is checked and set before
 * launching, so it works as a lock and disables the buttons; the old error is cleared; a failure
 * becomes userText; and busy is reset afterwards. Cancellation is rethrown so the work stops with
 * the composition, while a timeout counts as an ordinary failure. After a change, callers bump a
 * counter or call onChanged/onDone, and a LaunchedEffect keyed on that counter fetches again.
 * MembersPane ties these together, with MemberDetail and AnswerButtons reporting back into its
 * reload counter.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.userText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import com.garreto.blood.calls.ContactActions
import com.garreto.blood.calls.ContactStyle
import com.garreto.blood.chat.openChat
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.Rules
import com.garreto.blood.core.ui.BloodGroupBadge
import com.garreto.blood.core.ui.SmallNote
import androidx.compose.foundation.clickable
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.Features
import androidx.compose.runtime.MutableIntState
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import com.garreto.blood.work.WorkListDetail

/** Take and No for one member; both are disabled while an answer is in flight. */
@Composable
internal fun AnswerButtons(
    label: String,
    member: OrgMember,
    onAnswered: () -> Unit,
) {
    // Launched answers belong to this composition and are cancelled when the buttons leave the
    // screen.
    val scope = rememberCoroutineScope()
    // Busy and error state start over whenever the row shows a different member.
    val busy = remember(member.uid) { mutableStateOf(false) }
    val error = remember(member.uid) { mutableStateOf<String?>(null) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(
            onClick = { answerButtonsAnswer(scope, busy, error, label, member, onAnswered, true) },
            modifier = Modifier.heightIn(min = 48.dp).testTag("member_take_" + member.uid),
            enabled = !busy.value,
        ) {
            ButtonContent(busy.value, OrgText.take(), R.drawable.ic_check_circle)
        }
        OutlinedButton(
            onClick = { answerButtonsAnswer(scope, busy, error, label, member, onAnswered, false) },
            modifier = Modifier.heightIn(min = 48.dp).testTag("member_no_" + member.uid),
            enabled = !busy.value,
        ) {
            Text(OrgText.no())
        }
    }
    // The message stays until the next press clears it or a different member resets the remembered
    // state.
    ErrorText(error.value)
}

/** 对成员的是/否答复；进行中不重复提交。 */
private fun answerButtonsAnswer(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    orgId: String,
    m: OrgMember,
    onChanged: () -> Unit,
    yes: Boolean,
) {
    // This is checked and set synchronously in the click handler, so a second tap that arrives
    // before recomposition disables the buttons cannot send a second answer.
    if (busy.value) return
    busy.value = true
    // Clears the previous failure so a new attempt does not show a stale message.
    err.value = null
    scope.launch {
        // 取消照常抛出，超时按普通失败处理
        val result = try {
            // The label given to AnswerButtons is what is sent here as the org id.
            OrgApi.answer(orgId, m.uid, yes)
            Result.success(Unit)
        } catch (t: Throwable) {
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            Result.failure(t)
        }
        // On success the parent is told to reload. A 409 failure both shows its text and calls
        // onChanged.
        result.onSuccess { onChanged() }
            .onFailure { t ->
                err.value = t.userText()
                // 409 时同样刷新
                if ((t as? ServerError)?.status == 409) onChanged()
            }
        // This is reached after success or failure; a rethrown cancellation skips it.
        busy.value = false
    }
}

/**
 * The organisation's join link: its QR and text, copy and share, and a new link on confirmation.
 */
@Composable
fun JoinLinkCard(orgId: String, initialCode: String? = null) {
    // The renewal launched from the dialog runs in this scope and ends if the card leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Keyed on orgId, so switching org resets code and err. bump, asking and busy are not keyed
    // and carry over.
    val code = remember(orgId) { mutableStateOf(initialCode) }
    val err = remember(orgId) { mutableStateOf<String?>(null) }
    // Each increment re-keys the fetch effect below and fetches the link again.
    val bump = remember { mutableIntStateOf(0) }
    val asking = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    // Runs on first composition, on an org change and on every bump.
    LaunchedEffect(orgId, bump.intValue) {
        // With a supplied code and no bump yet, nothing is fetched. For example, initialCode "x"
        // with bump 0 shows "x" as is; once bump is 1 the code comes from OrgApi.link. An org
        // change while bump is still 0 also skips the fetch.
        if (initialCode != null && bump.intValue == 0) return@LaunchedEffect
        val result = try {
            Result.success(OrgApi.link(orgId))
        } catch (t: Throwable) {
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            Result.failure(t)
        }
        // A successful fetch clears any earlier error, so a retry that works removes the message.
        result.onSuccess { code.value = it; err.value = null }
            .onFailure { err.value = it.userText() }
    }
    androidx.compose.material3.Card(
        modifier = Modifier.fillMaxWidth().testTag("join_link"),
        colors = androidx.compose.material3.CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
        ),
    ) {
        // The content gets the state holders themselves and can read and write them, not just
        // their values.
        JoinLinkCardContent(code, err, bump, busy, asking)
    }
    // The confirmation dialog exists only while asking is true.
    if (asking.value) {
        AlertDialog(
            // Stays open while the renewal runs; joinLinkRenew closes it when done.
            onDismissRequest = { if (!busy.value) asking.value = false },
            confirmButton = { JoinLinkRenewButton(scope, orgId, code, err, busy, asking) },
            dismissButton = { JoinLinkCancelButton(busy, asking) },
            title = { Text(OrgText.newLinkAsk()) },
            text = { Text(OrgText.newLinkBody()) },
        )
    }
}

/**
 * Detail view of one org member. A pending request shows its age and the
 * answer buttons; an approved member shows the join date, contact actions
 * and a remove button guarded by a confirmation dialog.
 */
@Composable
private fun MemberDetail(orgUid: String, m: OrgMember, pending: Boolean, onDone: () -> Unit) {
    // The removal coroutine is cancelled if the detail leaves composition.
    val scope = rememberCoroutineScope()
    // Keyed on m.uid, so the dialog, progress and error reset when a different member is shown.
    var confirmRemove by remember(m.uid) { mutableStateOf(false) }
    var removing by remember(m.uid) { mutableStateOf(false) }
    var error by remember(m.uid) { mutableStateOf<String?>(null) }

    Column(
        Modifier.fillMaxWidth().testTag("member_detail"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            m.group?.let { BloodGroupBadge(it, 56.dp) }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    m.name.ifBlank { "-" },
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                MemberLines(m)
            }
        }
        // Pending requests stop here, so the join date, contacts and remove button appear only for
        // approved members.
        if (pending) {
            // The age is worked out from requestedAt.
            SmallNote(OrgText.asked(timeAgo(m.requestedAt)))
            // The org uid is passed as the label, which answerButtonsAnswer sends as the org id.
            AnswerButtons(orgUid, m, onDone)
            return@Column
        }
        // A joinedAt of 0 or less is treated as unknown and no date line is shown.
        if (m.joinedAt > 0L) {
            SmallNote(OrgText.since(Rules.formatDayDhaka(m.joinedAt)))
        }
        // The "org" context and the org uid tie the contact and chat actions to this organisation.
        ContactActions(
            "org", orgUid, m.uid, m.name, m.phone, ContactStyle.ROW,
            onChat = { openChat("org", orgUid, m.uid) },
        )
        // The note appears only when there is no phone number.
        if (m.phone == null) {
            SmallNote(OrgText.noPhone())
        }
        ErrorText(error)
        // This only opens the confirmation dialog. It is disabled while a removal runs.
        TextButton(
            onClick = { confirmRemove = true },
            modifier = Modifier.heightIn(min = 48.dp).testTag("member_remove"),
            enabled = !removing,
        ) { Text(OrgText.remove()) }
    }

    // While removing is true, the dialog cannot be dismissed and both of its buttons are disabled.
    if (confirmRemove) {
        AlertDialog(
            // The dialog stays open while the removal is in flight.
            onDismissRequest = { if (!removing) confirmRemove = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        removing = true
                        error = null
                        scope.launch {
                            // runCatching turns any thrown error into its userText, so null here
                            // means the removal succeeded.
                            val failure = runCatching { OrgApi.remove(orgUid, m.uid) }.exceptionOrNull()?.userText()
                            // Reset before branching, so both outcomes enable the buttons again.
                            removing = false
                            if (failure == null) {
                                // Closes the dialog before onDone; in MembersPane, onDone clears
                                // the selection and reloads the list.
                                confirmRemove = false
                                onDone()
                            } else {
                                // The dialog stays open, and the message shows in the detail's
                                // ErrorText.
                                error = failure
                            }
                        }
                    },
                    enabled = !removing,
                ) { Text(OrgText.remove()) }
            },
            dismissButton = {
                TextButton(onClick = { confirmRemove = false }, enabled = !removing) {
                    // Cancel is disabled too while the removal is in flight.
                    Text(OrgText.cancel())
                }
            },
            title = { Text(OrgText.removeAsk(m.name.ifBlank { "-" })) },
            text = { Text(OrgText.removeBody()) },
        )
    }
}

/* Whether [member] can donate now, and where they are. */
@Composable
internal fun MemberLines(member: OrgMember) {
    // canDonate picks both the wording and the colour below.
    val status        = if (member.canDonate) OrgText.canNow() else OrgText.cantNow()

    Text(
        status,
        color = if (member.canDonate) MaterialTheme.colorScheme.primary
        else MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold,
    )
    // A null district becomes empty before area is built; a blank result shows no note at all.
    area(member.district.orEmpty(), member.upazilaId).takeIf { it.isNotBlank() }?.let { SmallNote(it) }
}

/** One member as a clickable card; when [asks] is set it also shows when they asked and the answer buttons. */
@Composable
internal fun MemberRow(
    orgId: String,
    m: OrgMember,
    asks: Boolean,
    highlighted: Boolean,
    onProfile: () -> Unit,
    onChanged: () -> Unit,
) {

    // Tapping anywhere on the card opens the profile; a highlighted row uses the secondary
    // container colour.
    Card(
        Modifier.fillMaxWidth().clickable(onClick = onProfile).testTag("member_${m.uid}"),
        colors = CardDefaults.cardColors(
            containerColor = if (highlighted)
                MaterialTheme.colorScheme.secondaryContainer
            else MaterialTheme.colorScheme.surfaceContainerLow,
        ),
    ) {
        Column(
            Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                m.group?.let { BloodGroupBadge(it, size = 40.dp) }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(
                        m.name.ifBlank { "-" },
                        style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
                    )
                    MemberLines(m)
                    // Only request rows show how long ago the member asked.
                    if (asks) SmallNote(OrgText.asked(timeAgo(m.requestedAt)))
                }
            }
            // The answer buttons sit inside the card, under the name and status.
            if (asks) AnswerButtons(orgId, m, onChanged)
        }
    }
}

/**
 * The signed-in user's group memberships, each with a way to leave.
 * Hidden when the org_members feature is off or the user is a guest.
 * When [initial] is given it is shown as is until the first action;
 * otherwise the list is fetched from OrgApi.
 */
@Composable
fun MembershipsSection(initial: List<Membership>? = null)
{
  // Returns before any state is remembered, so nothing is kept while the section is hidden.
  if (!Features.on("org_members") || LoginGate.isGuest())
  {
    return
  }
  val scope = rememberCoroutineScope()
  // Null means nothing is loaded yet. It is shown the same as an empty list.
  var list by remember { mutableStateOf(initial) }
  // Each increment re-runs the fetch effect.
  var reload by remember { mutableIntStateOf(0) }
  // Non-null while an action runs: the label of that action, which also
  // serves as the lock against starting another one.
  var busy by remember { mutableStateOf<String?>(null) }
  var error by remember { mutableStateOf<String?>(null) }
  // The membership whose leave confirmation is open, or null when no dialog is shown.
  var leaving by remember { mutableStateOf<Membership?>(null) }

  /** Run an org action under the shared busy lock, then reload. */
  fun act(label: String, block: suspend () -> Unit)
  {
    // A second action is ignored while one is running.
    if (busy != null)
    {
      return
    }
    // act is called with the org id as the label, so busy matches the row that is leaving.
    busy = label
    error = null
    scope.launch {
      try
      {
        // Runs the org call. The reload after it happens whether the call succeeded or failed.
        block()
      }
      catch (e: Throwable)
      {
        if (e is CancellationException && e !is TimeoutCancellationException)
        {
          throw e
        }
        // Failures are shown as text above the list. The list itself is reloaded anyway.
        error = e.userText()
      }
      // Bumping reload re-runs the LaunchedEffect fetch.
      reload++
      busy = null
    }
  }

  // Keyed only on reload, so changing initial later does not fetch again.
  LaunchedEffect(reload)
  {
    // A supplied list is shown without fetching until the first action bumps reload.
    if (initial != null && reload == 0)
    {
      return@LaunchedEffect
    }
    try
    {
      // A successful fetch replaces the whole list.
      list = OrgApi.memberships()
    }
    catch (e: Throwable)
    {
      // Cancellation ends the effect; any other failure keeps the current list.
      if (e is CancellationException && e !is TimeoutCancellationException)
      {
        throw e
      }
    }
  }
  // The section stays hidden while loading, when the user has no memberships, and when the first
  // fetch fails without an initial list.
  val memberships: List<Membership> = list ?: emptyList()
  if (memberships.isEmpty())
  {
    return
  }
  Card(
    modifier = Modifier.fillMaxWidth().testTag("org_memberships"),
    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
  ) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
      Text(OrgText.myOrgs(), style = MaterialTheme.typography.titleMedium)
      // A local copy lets the null check smart-cast the delegated state.
      val errorMessage: String? = error
      if (errorMessage != null)
      {
        Text(
          "${OrgText.reqFailed()}: $errorMessage",
          color = MaterialTheme.colorScheme.error,
          style = MaterialTheme.typography.bodySmall,
        )
      }
      // Each membership becomes a row with its name and a leave button.
      memberships.forEach { membership ->
        Row(
          Modifier.fillMaxWidth(),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          Text(
            membership.name.ifBlank { "-" },
            modifier = Modifier.weight(1f),
            // The row an action is running on is greyed out.
            color = if (busy == membership.orgId) {
              MaterialTheme.colorScheme.outline
            } else {
              MaterialTheme.colorScheme.onSurface
            },
          )
          // Every leave button is disabled while any action runs, not just the one on this row.
          TextButton(
            onClick = { leaving = membership },
            enabled = busy == null,
          ) {
            Text(OrgText.leave())
          }
        }
      }
    }
  }
  // The dialog is closed by clearing leaving before act starts, so progress shows only as the
  // greyed row.
  leaving?.let { gone ->
    AlertDialog(
      onDismissRequest = { leaving = null },
      title = { Text(OrgText.leaveAsk(gone.name.ifBlank { "-" })) },
      text = { Text(OrgText.leaveBody()) },
      confirmButton = {
        TextButton(
          onClick = {
            leaving = null
            act(gone.orgId) { OrgApi.leave(gone.orgId) }
          },
        ) {
          // The confirm text uses the error colour because leaving removes the membership.
          Text(OrgText.leave(), color = MaterialTheme.colorScheme.error)
        }
      },
      dismissButton = { TextButton(onClick = { leaving = null }) { Text(OrgText.cancel()) } },
    )
  }
}

// Shared busy, error and info handling of the organisation join block, plus the runner that
// launches an action and the join flows built on it.

private fun joinOrg(
  targetOrgId: String?,
  code: String?,
  preview: MutableState<OrgPreview?>,
  info: MutableState<String?>,
  scope: CoroutineScope,
  busy: MutableState<Boolean>,
  err: MutableState<String?>,
) = runOrgAction(scope, busy, err, info) {
  // Prefer the preview's orgId, then the given one; the code is sent only when no org is known.
  val resolvedId = preview.value?.orgId ?: targetOrgId
  // The code is sent only when no org id is known. For example, a preview with orgId "o1" sends
  // join("o1", null); with no preview and a null targetOrgId it sends join(null, code).
  val planedCode = if (preview.value?.orgId != null || targetOrgId != null) null else code
  // The returned status says whether the user joined or only asked.
  val status = OrgApi.join(resolvedId, planedCode)
  // "active" means the user joined at once. Any other status is reported as a sent request.
  info.value = if (status == "active") OrgText.joinedNow() else OrgText.requestSent()
  // The preview records the new status; with no preview it stays null.
  preview.value = preview.value?.copy(mine = status)
}

/**
 * The shared runner for the join block: busy is the lock, and err and info are cleared before the
 * block runs.
 */
private fun runOrgAction(
  scope: kotlinx.coroutines.CoroutineScope,
  busy: MutableState<Boolean>,
  err: MutableState<String?>,
  info: MutableState<String?>,
  block: suspend () -> Unit,
) {
  // Taps that arrive while an action runs are ignored.
  if (busy.value) return
  busy.value = true
  err.value = null
  // Clears the last success message so it does not sit next to a new attempt.
  info.value = null
  scope.launch {
    try {
      block()
    } catch (e: Throwable) {
      // Cancellation propagates; timeouts are reported like any other error.
      if (e is CancellationException && e !is TimeoutCancellationException) throw e
      err.value = e.userText()
    }
    // This is reached after success or a reported failure, but not after a rethrown cancellation.
    busy.value = false
  }
}

/**
 * Joins by the preview's org id without a code and stores the returned status as mine.
 */
private suspend fun previewJoinAction(preview: OrgPreview, state: MutableState<OrgPreview?>) {
  val status = OrgApi.join(preview.orgId, null)
  state.value = preview.copy(mine = status)
}

/**
 * Unlike joinOrg, this path sets no info message; it only updates the preview state.
 */
private fun runPreviewJoin(
  preview: OrgPreview,
  state: MutableState<OrgPreview?>,
  scope: kotlinx.coroutines.CoroutineScope,
  busy: MutableState<Boolean>,
  err: MutableState<String?>,
  info: MutableState<String?>,
) {
  // The join runs under the shared busy lock from runOrgAction.
  runOrgAction(scope, busy, err, info) { previewJoinAction(preview, state) }
}

/**
 * Hands LoginGate the join prompt and a callback that increments state, so anything keyed on that
 * counter can run again.
 */
private fun requireLogin(state: MutableIntState) {
  LoginGate.require(OrgText.loginToJoin()) { state.intValue += 1 }
}

/**
 * The organisation's members ([sub] "all") or its requests to join ("asks"), filtered by blood group
 * and by who can give now, a page at a time. A group handed over through [MembersNav] is taken once.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MembersPane(orgId: String, sub: String) {
    // loadMoreMembers runs in this scope and is cancelled with the pane.
    val scope = rememberCoroutineScope()
    // Any value other than "asks" shows members.
    val asks = sub == "asks"
    // The group filter, can-donate filter and selection are not keyed on orgId, so they carry over
    // when the org changes.
    val group = remember { mutableStateOf<String?>(null) }
    val canOnly = remember { mutableStateOf(false) }
    // An empty page with no next cursor until the first fetch returns.
    val page = remember { mutableStateOf(MemberPage(MemberCounts(), emptyList(), null)) }
    // While false, the list is given null instead of items.
    var loaded by remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    val moreBusy = remember { mutableStateOf(false) }
    val sel = remember { mutableStateOf<String?>(null) }
    val bump = remember { mutableIntStateOf(0) }
    // Reading the shared state here makes the pane recompose when another screen hands over a
    // group.
    val handed = MembersNav.group.value
    // The handed group is copied into the filter and then cleared, so it is applied only once.
    LaunchedEffect(handed) {
        if (handed != null) {
            group.value = handed
            MembersNav.group.value = null
        }
    }
    // Any change of filter starts again from the first page.
    LaunchedEffect(orgId, asks, group.value, canOnly.value, bump.intValue) {
        // Each refetch hides the old items and clears the old error first.
        loaded = false
        err.value = null
        try {
            // Asks fetch "requested" members and the member view fetches "active" ones, with the
            // current filters.
            page.value = OrgApi.members(orgId, if (asks) "requested" else "active", group.value, canOnly.value)
            // Only a successful fetch marks the list as loaded; on failure the error and retry are
            // shown instead.
            loaded = true
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err.value = e.userText()
        }
    }
    // The detail's onDone clears the selection and bumps the counter, so removing or answering
    // closes the detail and reloads the first page.
    WorkListDetail(
        if (loaded) page.value.items else null,
        { it.uid },
        sel.value,
        { sel.value = it },
        { it.name.ifBlank { "-" } },
        if (asks) OrgText.emptyAsks() else OrgText.emptyAll(),
        Modifier.testTag("members_$sub"),
        error = err.value,
        onRetry = { bump.intValue++ },
        toolbar = {
            // Members come in through the organisation's join link.
            if (!asks) JoinLinkCard(orgId)
            if (loaded) SmallNote(OrgText.countsLine(page.value.counts))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The chips get the filter state holders, and any write to them re-keys the fetch
                // effect.
                with(MembersFilterChips(group, canOnly)) { invoke() }
            }
        },
        row = { m, selected, click -> MemberRowContent(orgId, asks, sel, bump)(m, selected, click) },
        footer = {
            if (loaded && page.value.next != null) {
                // Shown only when the loaded page has a next cursor. moreBusy is set here and
                // passed to loadMoreMembers together with the current page and the state holders.
                TextButton(
                    onClick = {
                        moreBusy.value = true
                        scope.launch { loadMoreMembers(orgId, asks, page.value, group, canOnly, page, err, moreBusy) }
                    },
                    modifier = Modifier.heightIn(min = 48.dp).testTag("members_more"),
                    enabled = !moreBusy.value,
                ) { ButtonContent(moreBusy.value, OrgText.more()) }
            }
        },
        pick = OrgText.pick(),
    ) { m -> MemberDetail(orgId, m, asks) { sel.value = null; bump.intValue++ } }
}

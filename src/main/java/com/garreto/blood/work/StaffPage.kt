/*
 * Shows and edits the staff list of one business, whose kind is, for example, "ambulance",
 * "pharmacy" or "lab". StaffPage loads a StaffList through StaffApi and draws one StaffRow per
 * member. It sends every add, edit, remove and move through its local change helper, so only one
 * server call runs at a time and the returned list replaces the shown one. The page keeps small
 * state fields that say which dialog is open: showForm, formM, confirmM and moveM. detailId picks
 * whose StaffLog is shown. StaffLog pages activity with a timestamp cursor. Calls are only
 * rethrown on real cancellation; timeouts become error text.
 */
package com.garreto.blood.work

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.blood.BloodBank
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.Rules
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState
import com.garreto.blood.shop.offline.OffDevRow

@Composable
fun StaffButton(b: BloodBank, onClick: () -> Unit) {
    // The test tag carries the bank id, so each bank's button can be found on its own.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
            .testTag("bank_staff_${b.id}"),
    ) { Text(StaffWords.title()) }
}

@Composable
fun StaffDialog(
    kind: String,
    bizId: String,
    bizName: String,
    list: List<Pair<String, String>> = emptyList(),
    onDismiss: () -> Unit,
) {
    // The pairs given as list become StaffPage's movePairs; when the list is empty, no member is
    // offered a move action.
    FullScreenDialog(onDismiss = onDismiss) {
        StaffPage(kind, bizId, bizName, movePairs = list)
    }
}

@Composable
fun StaffFormDialog(
    kind: String,
    member: StaffMember?,
    busy: Boolean,
    error: String?,
    onDismiss: () -> Unit,
    onSend: (StaffDraft) -> Unit,
) {
    // When the kind has no permission catalogue, no dialog is drawn at all.
    val perms = StaffPerms.catalogue(kind) ?: return
    // Keyed on the member id, so opening the form for a different member starts a fresh draft
    // instead of keeping the previous one's edits.
    val draftState = remember(member?.id) { mutableStateOf(StaffDraft.of(kind, member)) }
    val customState = remember(member?.id) {
        // Custom mode starts on only when editing a member whose permissions already differ from
        // their set; new members always start on a plain set.
        mutableStateOf(member != null && StaffPerms.changedFromSet(kind, member.set, member.perms))
    }
    // This holds errors reported by StaffFormSend, kept apart from the server error passed in as
    // error; both are handed to the fields.
    val errState = remember { mutableStateOf<String?>(null) }
    val c = MaterialTheme.colorScheme
    // True only for the "ambulance" kind.
    val tc = kind == "ambulance"
    FormDialog(
        if (member == null) StaffWords.newOne(kind) else StaffWords.editTitle(member.label),
        onDismiss,
        {
            StaffFormDialogContent(member, draftState, tc, perms, customState, kind, error, errState, c)
        },
        {
            StaffFormSendButton(busy, member, draftState, perms, onSend, errState).StaffFormSendButton()
        },
        {
            TextButton(onClick = onDismiss, modifier = Modifier.heightIn(min = 48.dp)) { Text(StaffWords.cancel()) }
        },
    )
}

/** Activity log of one member, or of everyone when [m] is null; loads itself unless [initial] is given. */
@Composable
private fun StaffLog(
    kind: String,
    bizId: String,
    m: StaffMember?,
    now: Long,
    initial: List<StaffAct>?,
) {
    val scope = rememberCoroutineScope()
    var items by remember { mutableStateOf(initial) }
    var more by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so it runs once each time this composable enters; StaffPage wraps it in key()
    // so choosing another member recreates it and loads again.
    LaunchedEffect(Unit) {
        if (initial != null) return@LaunchedEffect
        try {
            // activity returns the page of entries and a flag saying whether older entries exist.
            StaffApi.activity(kind, bizId, m?.id).also {
                items = it.first; more = it.second
            }
        } catch (e: Throwable) {
            // Real cancellation, as when the log leaves the screen, is rethrown to stop the
            // coroutine. A timeout is a subclass of cancellation but is shown as an error like any
            // other failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // Setting an empty list on failure ends the loading state; the empty-log note is then
            // hidden because err is set.
            err = userText(e); items = emptyList()
        }
    }
    val cs = MaterialTheme.colorScheme
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 6.dp).testTag("staff_log"),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            if (m != null) StaffWords.logOf(m.label) else StaffWords.logAll(kind),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        ErrorText(err)
        val list = items
        when {
            // Null means the first load has not finished yet, so nothing is drawn.
            list == null -> {}
            list.isEmpty() -> if (err == null) SmallNote(StaffWords.logEmpty())
            else -> list.forEach { a ->
                Row(
                    modifier = Modifier.fillMaxWidth().testTag("staff_act"),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        actTime(a.at, now),
                        modifier = Modifier.width(112.dp),
                        color = cs.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The actor's name only matters in the log of everyone.
                    val name = if (m == null) a.name.takeIf { it.isNotBlank() } else null
                    // Null parts are skipped, so an entry with no actor and no receipt shows only
                    // its action text.
                    Text(
                        listOfNotNull(name, a.what, a.no?.let { StaffWords.receiptNo(latinDigits(it)) })
                            .joinToString(" · "),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
        // The list must be non-empty because the next page is requested from list.last().
        if (more && !list.isNullOrEmpty()) {
            SmallAction(
                StaffWords.logMore(), R.drawable.ic_history,
                {
                    scope.launch {
                        busy = true; err = null
                        try {
                            // The oldest shown entry's id is sent as the cursor, and the new
                            // page is appended after it. If this fails, the shown entries stay and
                            // only err is set.
                            StaffApi.activity(kind, bizId, m?.id, list.last().id).let {
                                items = list + it.first; more = it.second
                            }
                        } catch (e: Throwable) {
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                            err = userText(e)
                        } finally { busy = false }
                    }
                },
                Modifier.heightIn(min = 48.dp).testTag("staff_log_more"),
                busy = busy,
            )
        }
        // The kind-specific note is always shown under the log, even while loading or after an
        // error.
        SmallNote(StaffWords.logNote(kind))
    }
}

@Composable
private fun StaffMoveDialog(
    sm: StaffMember,
    list: List<Pair<String, String>>,
    busy: Boolean,
    error: String?,
    onDismiss: () -> Unit,
    onMove: (String) -> Unit,
) {
    // A car is preselected only when exactly one pair exists; with zero or several, singleOrNull
    // gives null and the user must choose.
    val car = remember(sm.id) { mutableStateOf<String?>(list.singleOrNull()?.first) }
    val c = MaterialTheme.colorScheme
    FormDialog(
        StaffWords.moveTitle(sm.label),
        onDismiss,
        { StaffMoveForm(list, car, error, c) },
        { StaffMoveGoButton(busy, car, onMove) },
        {
            TextButton(onClick = onDismiss, modifier = Modifier.heightIn(min = 48.dp)) { Text(StaffWords.cancel()) }
        },
    )
}

@Composable
fun StaffPage(
    kind: String,
    bizId: String,
    bizName: String,
    initial: StaffList? = null,
    now: Long = System.currentTimeMillis(),
    preloadedLog: List<StaffAct>? = null,
    ownerList: List<OffDevRow>? = null,
    movePairs: List<Pair<String, String>> = emptyList(),
) {
    val scope = rememberCoroutineScope()
    // Keyed on kind and bizId, so switching business drops the old list and falls back to initial.
    val dataState = remember(kind, bizId) { mutableStateOf(initial) }
    var data by dataState
    val errorState = remember { mutableStateOf<String?>(null) }
    var errorMsg by errorState
    val infoState = remember { mutableStateOf<String?>(null) }
    var infoMsg by infoState
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    var showForm by remember { mutableStateOf(false) }
    var formM by remember { mutableStateOf<StaffMember?>(null) }
    var confirmM by remember { mutableStateOf<StaffMember?>(null) }
    var moveM by remember { mutableStateOf<StaffMember?>(null) }
    var detailId by remember { mutableStateOf<String?>(null) }
    // Increasing this counter reruns the loading effect; the retry button uses it.
    var reload by remember { mutableIntStateOf(0) }

    LaunchedEffect(kind, bizId, reload) {
        // The supplied initial list is used only on the first run; after a retry (reload above 0)
        // the list is always fetched.
        if (initial != null && reload == 0) return@LaunchedEffect
        try { data = StaffApi.list(kind, bizId); errorMsg = null }
        catch (e: Throwable) {
            // Rethrows only real cancellation; timeouts become errorMsg like other failures.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg = userText(e)
        }
    }

    // Runs one server change; on success shows the returned list and [ok], then calls [after].
    fun change(ok: String, after: () -> Unit = {}, block: suspend () -> StaffList) =
        change(scope, busyState, errorState, infoState, dataState, ok, after, block)

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
            .testTag("staff_page"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Null data means the list is still loading or the load failed; only the error and a retry
        // button are drawn then.
        val d = data
        if (d == null) {
            ErrorText(errorMsg)
            if (errorMsg != null) {
                OutlinedButton(onClick = { reload++ }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                    Text(WorkText.retry())
                }
            }
            return@Column
        }
        Text(StaffWords.title(kind), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text(
            StaffWords.head(bizName, d.members.size, d.max),
            modifier = Modifier.testTag("staff_count"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        SmallNote(StaffWords.intro(kind))
        ErrorText(errorMsg)
        InfoText(infoMsg)

        if (d.members.isEmpty()) SmallNote(StaffWords.none(kind))
        // Tapping a member's log action again closes it by setting detailId back to null.
        d.members.forEach { m ->
            StaffRow(
                kind, m, logOpen = detailId == m.id, busy, now,
                onLog = { detailId = if (detailId == m.id) null else m.id },
                onChange = { formM = m },
                onRemove = { confirmM = m },
                onMove = if (kind == "ambulance" && !m.invited && movePairs.isNotEmpty()) {
                    { infoMsg = null; moveM = m }
                } else null,
            )
        }

        // Invited members are in members too, so pending invites use up places. For example, with
        // max 5, four members and one invite make the list full and disable the add button.
        val full = d.members.size >= d.max
        Button(
            onClick = { infoMsg = null; showForm = true },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("staff_add"),
            enabled = !busy && !full,
        ) {
            ButtonContent(false, StaffWords.add(kind), R.drawable.ic_add)
        }
        if (full) SmallNote(StaffWords.full(d.max, kind))

        // Shops with a desk also carry the owner's own PIN and their devices.
        if (kind == "pharmacy" || kind == "lab") {
            Card(
                modifier = Modifier.fillMaxWidth().testTag("staff_owner_pin"),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(
                        StaffPinText.ownerTitle(),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    SmallNote(StaffPinText.ownerHint())
                    // Keyed on the staffId from the server, so a freshly loaded list replaces any
                    // locally kept owner id.
                    val ownerId = remember(kind, bizId, d.ownerPin?.staffId) {
                        mutableStateOf(d.ownerPin?.staffId ?: "")
                    }
                    DeskPinCard(
                        d.ownerPin?.pinSetAt ?: 0L,
                        { pin -> saveStaffPin(kind, bizId, ownerId, pin) },
                        { ownerId.value.takeIf { it.isNotBlank() }?.let { StaffApi.pinClear(it) } },
                        "owner_desk_pin",
                    )
                }
            }
            ShopDevicesSection(kind, bizId, ownerList)
        }

        // An invited member has no log, so selecting one leaves open null and the log of everyone
        // is shown.
        val open = d.members.firstOrNull { it.id == detailId && !it.invited }
        if (d.members.any { !it.invited }) {
            // The key makes StaffLog start over with fresh state and a new load whenever the shown
            // member changes.
            key(open?.id ?: "all") {
                StaffLog(kind, bizId, open, now, preloadedLog)
            }
        }
    }

    // The same dialog serves adding (showForm, formM null) and editing (formM set).
    if (showForm || formM != null) {
        val m = formM
        StaffFormDialog(kind, m, busy, errorMsg, onDismiss = {
            showForm = false; formM = null; errorMsg = null
        }, onSend = { f ->
            val hasTicks = !StaffPerms.catalogue(kind)?.ticks.isNullOrEmpty()
            val pct = if (hasTicks) f.pctValue else null
            val ticks = if (hasTicks) {
                (StaffPerms.catalogue(kind)?.ticks ?: emptyList()).filter { it in f.perms }
            } else null
            if (m == null) {
                // The form closes only after the invite succeeds.
                change(StaffWords.invited(), { showForm = false }) {
                    addStaff(kind, bizId, f, ticks, pct)
                }
            } else {
                change(StaffWords.saved(), { formM = null }) {
                    updateStaff(m, f, ticks, pct)
                }
            }
        })
    }

    // The same dialog withdraws a pending invite or removes an accepted member; for an invite it
    // shows only the title, with no question text.
    val rm = confirmM
    if (rm != null) {
        FormDialog(
            if (rm.invited) StaffWords.withdrawTitle(rm.label) else StaffWords.sure(),
            { confirmM = null },
            {
                if (!rm.invited) {
                    Text(StaffWords.removeAsk(rm.label), style = MaterialTheme.typography.bodyLarge)
                }
            },
            {
                TextButton(
                    onClick = {
                        change(if (rm.invited) StaffWords.inviteEnded() else StaffWords.removed(), { confirmM = null }) {
                            removeStaff(rm)
                        }
                    },
                    modifier = Modifier.heightIn(min = 48.dp),
                    enabled = !busy,
                ) { Text(StaffWords.yes()) }
            },
            {
                TextButton(onClick = { confirmM = null }, modifier = Modifier.heightIn(min = 48.dp)) {
                    Text(StaffWords.cancel())
                }
            },
        )
    }

    // The chosen car id from StaffMoveDialog is sent with the member; the dialog closes only after
    // the move succeeds.
    val mv = moveM
    if (mv != null) {
        StaffMoveDialog(mv, movePairs, busy, errorMsg, onDismiss = {
            moveM = null; errorMsg = null
        }, onMove = { carId ->
            change(StaffWords.moved(), { moveM = null }) { moveStaff(mv, carId) }
        })
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun StaffRow(
    kind: String,
    m: StaffMember,
    logOpen: Boolean,
    busy: Boolean,
    now: Long,
    onLog: () -> Unit,
    onChange: () -> Unit,
    onRemove: () -> Unit,
    onMove: (() -> Unit)? = null,
) {
    val cs = MaterialTheme.colorScheme
    // True when the kind's catalogue has any ticks; it decides whether the changed-set mark and
    // tick actions are shown.
    val ticks = (StaffPerms.catalogue(kind)?.ticks ?: emptyList()).isNotEmpty()
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("staff_row"),
        shape = RoundedCornerShape(12.dp),
        color = cs.surfaceContainerLow,
        border = if (logOpen) BorderStroke(1.dp, cs.primary) else null,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(Modifier.size(36.dp), shape = CircleShape, color = cs.primaryContainer) {
                    Box(contentAlignment = Alignment.Center) {
                        // The first character of the label serves as the avatar, and it is empty
                        // when the label is empty.
                        Text(m.label.take(1), color = cs.onPrimaryContainer, fontWeight = FontWeight.SemiBold)
                    }
                }
                Column(
                    modifier = Modifier.weight(1f).padding(start = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        m.label,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    Text(
                        StaffWords.setName(kind, m.set) +
                            (if (ticks && StaffPerms.changedFromSet(kind, m.set, m.perms)) " · " + StaffWords.changedSet() else ""),
                        modifier = Modifier.testTag("staff_set"),
                        color = cs.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    val state = if (m.invited) {
                        // daysLeft rounds up. For example, 90,000,000 ms left gives (90,000,000 +
                        // 86,399,999) / 86,400,000 = 2 days.
                        StaffWords.waiting(daysLeft(m.expiresAt, now))
                    } else {
                        // For accepted members, the last-seen time shows only when positive, and
                        // the PIN note only for pharmacy or lab with a PIN set; missing parts drop
                        // out of the join.
                        listOfNotNull(
                            m.lastAt.takeIf { it > 0 }?.let { StaffWords.lastAt(timeAgo(it)) },
                            StaffPinText.isSet().takeIf { m.pinSetAt > 0 && (kind == "pharmacy" || kind == "lab") },
                        ).joinToString(" · ")
                    }
                    // A member with no last-seen time and no PIN gets no state line at all.
                    if (state.isNotBlank()) {
                        Text(
                            state,
                            modifier = Modifier.testTag("staff_state"),
                            color = if (m.invited) cs.primary else cs.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Zero counts are left out; if all three are zero, the today line is hidden.
                    val today = listOfNotNull(
                        m.todaySales.takeIf { it > 0 }?.let {
                            // Lab counts are worded as bills and other kinds as sales.
                            if (kind == "lab") StaffWords.todayBills(it) else StaffWords.todaySales(it)
                        },
                        m.todayVoids.takeIf { it > 0 }?.let { StaffWords.todayVoids(it) },
                        m.todayReturns.takeIf { it > 0 }?.let { StaffWords.todayReturns(it) },
                    )
                    if (today.isNotEmpty()) {
                        Text(
                            today.joinToString(" · "),
                            modifier = Modifier.testTag("staff_today"),
                            color = cs.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                StaffRowActions(ticks, onChange, busy, m, onLog, logOpen, onMove, onRemove, cs)
            }
        }
    }
}

/** Whole days left until [expiresAt], rounded up; 0 once it has passed. */
fun daysLeft(expiresAt: Long, now: Long): Int =
    if (expiresAt <= now) 0 else ((expiresAt - now + 86_399_999) / 86_400_000).toInt()

// Time only for today (UTC+6 day), otherwise day and time.
private fun actTime(at: Long, now: Long): String {
    // A time of zero or less gives an empty string, leaving the time column blank.
    if (at <= 0) return ""
    // Both times are shifted by six hours before whole days are counted. For example, 18:30 UTC
    // against 17:00 UTC on the same UTC date becomes 00:30 of the next day against 23:00, so the
    // entry shows its day as well.
    val sameDay = Math.floorDiv(at + 6 * 3_600_000L, 86_400_000L) ==
        Math.floorDiv(now + 6 * 3_600_000L, 86_400_000L)
    return if (sameDay) Rules.formatTime(at) else "${Rules.formatDayDhaka(at)}, ${Rules.formatTime(at)}"
}

/**
 * Runs one server change; on success shows the returned list and [ok], then calls [after]. A second
 * change while one is running is ignored.
 */
internal fun change(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
    data: MutableState<StaffList?>,
    ok: String,
    after: () -> Unit = {},
    block: suspend () -> StaffList,
) {
    if (busy.value) return
    busy.value = true
    scope.launch {
        errorMsg.value = null; infoMsg.value = null
        val result = try {
            block()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = userText(e)
            null
        }
        // after() runs only on success, so a failed invite, save, remove or move leaves its
        // dialog open with errorMsg shown in it.
        if (result != null) {
            data.value = result; infoMsg.value = ok; after()
        }
        busy.value = false
    }
}

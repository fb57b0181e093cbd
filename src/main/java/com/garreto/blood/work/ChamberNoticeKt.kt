/*
 * Shows a work unit's chamber state line and, when allowed, a notice menu that sends notice kinds
 * to the server through ChamberNoticeApi. ChamberHeadRow builds the state text and decides whether
 * NoticeButton appears. NoticeButton holds the local state: menu open, busy, two error slots, a
 * pending close confirmation and the kinds already sent. Choosing a kind sends it at once, except
 * "closed", which opens CloseDayDialog first. A close the server refuses for bookings becomes a
 * second confirmation that resends with cancel set. rememberChamberUnits derives the approved
 * chamber units of a business from today's work summary.
 */
package com.garreto.blood.work

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garreto.blood.R
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.AskFirstDialog
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Chamber state line for [r], with the notice button beside it while the feature is on and the chamber is open.
 * [onChanged] is called after a notice was sent.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChamberHeadRow(
    r: WorkUnit,
    tick: Int?,
    nowMs: Long,
    onChanged: () -> Unit,
) {
    // The reason text depends on nowMs and tick, so a new clock value passed in recomputes the
    // head line.
    val why = StateWhys.chamber(r.status, r.pausedUntil, nowMs, tick, r.opensAt)
    // The button appears only when all three hold: the flag is on, status is neither "closed" nor
    // "done", and chamberKey is not blank. For example, status "open" with a blank key hides it.
    val notice = featureOn("chamber_notice") &&
        r.status != "closed" && r.status != "done" &&
        r.chamberKey.isNotBlank()
    // FlowRow lets the notice button wrap under the text on narrow widths, with no gap between the
    // wrapped lines.
    FlowRow(
        modifier = Modifier.testTag("chamber_state_${r.id}"),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp),
    ) {
        // The 36dp minimum matches the button row's minimum height, so text and button centre on
        // the same line.
        Row(
            modifier = Modifier.heightIn(min = 36.dp).align(Alignment.CenterVertically),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = headLineText(why, r.name),
                style = headLineStyle(),
                modifier = Modifier.testTag("chamber_state_${r.id}_text"),
            )
        }
        if (notice) {
            Box(Modifier.align(Alignment.CenterVertically)) { NoticeButton(r, onChanged) }
        }
    }
}

/**
 * Button that opens a menu of notice kinds for [r]. Closing the day asks for confirmation first.
 */
@Composable
fun NoticeButton(r: WorkUnit, onChanged: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val sc = MaterialTheme.colorScheme

    // Whether the dropdown menu is expanded; the semantics actions below also toggle it.
    var open by remember { mutableStateOf(false) }
    // Set while a request runs; it drops repeat sends and disables the button and every menu row.
    var busy by remember { mutableStateOf(false) }
    // Keyed on r.id, so showing another unit starts with no error under the button.
    var err by remember(r.id) { mutableStateOf<String?>(null) }
    // Error shown inside the close dialog.
    var msg by remember(r.id) { mutableStateOf<String?>(null) }
    // Pending close confirmation; null while no dialog is shown.
    var ask by remember(r.id) { mutableStateOf<CloseAsk?>(null) }
    // Notice kinds already sent; seeded from the unit and replaced by the server's list after a send.
    var told by remember(r.id, r.notices) { mutableStateOf(r.notices) }

    // Sends one notice kind; cancel asks the server to cancel bookings along with a close.
    fun send(kind: String, cancel: Boolean) {
        // Only one request at a time: a second call while busy returns without doing anything.
        if (busy) return
        busy = true
        // Clears both error slots so a message from an earlier attempt does not stay beside the
        // new one.
        err = null; msg = null
        // The coroutine runs in the composition's scope and is cancelled if this button leaves the
        // screen.
        scope.launch {
            val result = try {
                Result.success(ChamberNoticeApi.send(r, kind, cancel))
            } catch (e: Throwable) {
                // Plain cancellation is rethrown so scope cancellation propagates. A timeout,
                // which is also a CancellationException, is kept as a failure so the user sees a
                // message.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            // n goes into the toast text. If the server returns no list, kind is added locally so
            // its row shows as sent.
            result.onSuccess { (n, server) ->
                told = server ?: (told + kind)
                // Clearing ask closes the dialog after a successful close.
                ask = null
                Toast.makeText(ctx, NoticeText.sent(n), Toast.LENGTH_SHORT).show()
                onChanged()
            }
            val e = result.exceptionOrNull()
            if (e != null) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                // A close refused because of bookings turns into a confirmation to cancel them.
                if (kind == "closed" && !cancel && e is ServerError &&
                    e.code == "day_has_bookings"
                ) {
                    // Counts bookings from the server's message. When none is found, the raw
                    // message is shown in the dialog instead.
                    val count = NoticeText.countIn(userText(e))
                    ask = CloseAsk(withBookings = true, count = count, serverText = if (count == null) userText(e) else null)
                    // busy has to be reset here because this early return skips the reset at the
                    // end.
                    busy = false
                    return@launch
                }
                // An error goes into the dialog while one is open, otherwise under the button.
                if (ask != null) {
                    msg = userText(e)
                } else {
                    err = userText(e)
                }
            }
            busy = false
        }
    }

    Column {
        // Anchor for the dropdown menu.
        Box {
            Row(
                modifier = Modifier
                    .heightIn(min = 36.dp)
                    .clickable(enabled = !busy, role = Role.Button) { open = true }
                    .semantics(mergeDescendants = false) {
                        // Expand and collapse actions let accessibility services open and close
                        // the menu; returning true reports the action as handled.
                        if (open) collapse { open = false; true }
                        else expand { open = true; true }
                    }
                    .padding(horizontal = 4.dp)
                    .testTag("chamber_notice_${r.id}"),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    NoticeText.button(),
                    style = MaterialTheme.typography.bodyMedium,
                    color = sc.primary,
                    textDecoration = TextDecoration.Underline,
                    fontWeight = if (open) FontWeight.SemiBold else FontWeight.Normal,
                )
                // The arrow turns 180 degrees while the menu is open.
                AppIcon(R.drawable.ic_expand_more_round,
                    null,
                    Modifier.size(18.dp).rotate(if (open) 180f else 0f),
                    sc.primary,
                )
            }
            DropdownMenu(
                expanded = open,
                onDismissRequest = { open = false },
                modifier = Modifier.width(320.dp).testTag("notice_menu"),
                shape = RoundedCornerShape(14.dp),
                containerColor = sc.surfaceContainerLowest,
                tonalElevation = 0.dp,
                shadowElevation = 8.dp,
                border = BorderStroke(1.dp, sc.surfaceVariant),
            ) {
                Text(
                    NoticeText.lead(r.name),
                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.sp, lineHeight = 18.sp),
                    color = sc.onSurfaceVariant,
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 6.dp),
                )
                // Menu rows follow the order of KINDS. A kind already in told is disabled and
                // marked as sent.
                ChamberNoticeApi.KINDS.forEach { kind ->
                    val done = kind in told
                    val isClosed = kind == "closed"
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 52.dp)
                            .clickable(enabled = !done && !busy, role = Role.Button) {
                                // Close is never sent directly; it asks first.
                                open = false
                                // msg is cleared so the dialog opens without an earlier error. The
                                // CloseAsk's withBookings later becomes the cancel argument on
                                // confirm.
                                if (isClosed) { msg = null; ask = CloseAsk() }
                                else send(kind, false)
                            }
                            .padding(horizontal = 16.dp, vertical = 6.dp)
                            .testTag("notice_$kind"),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Text(NoticeText.kind(kind),
                            style = MaterialTheme.typography.bodyLarge,
                            color = when {
                                // Sent rows are greyed first, so a sent close is not shown in the
                                // error colour.
                                done -> sc.onSurfaceVariant
                                isClosed -> sc.error
                                else -> sc.onSurface
                            },
                            fontWeight = if (isClosed && !done) FontWeight.SemiBold else FontWeight.Normal,
                            modifier = Modifier.weight(1f),
                        )
                        if (done) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                AppIcon(R.drawable.ic_done,
                                    null, Modifier.size(16.dp), sc.tertiary)
                                Text(NoticeText.told(),
                                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.sp, lineHeight = 18.sp),
                                    color = sc.tertiary)
                            }
                        }
                    }
                }
                HorizontalDivider(
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 6.dp, bottom = 10.dp),
                    color = sc.surfaceVariant, thickness = 1.dp,
                )
                Text(NoticeText.footnote(),
                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.sp, lineHeight = 20.sp),
                    color = sc.onSurfaceVariant,
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 6.dp)
                        .testTag("notice_footnote"),
                )
            }
        }

        // Shows err below the menu anchor; dialog errors go to msg instead.
        ErrorText(err)
    }

    // The dialog shows while ask is set. Confirming passes withBookings as cancel, so the bookings
    // confirmation resends the close with cancel true. Dismissal is ignored while busy, so a
    // running request keeps its dialog.
    ask?.let { a ->
        CloseDayDialog(
            name = r.name, ask = a, busy = busy, serverText = msg,
            onConfirm = { send("closed", a.withBookings) },
            onDismiss = { if (!busy) { ask = null; msg = null } },
        )
    }
}

/** Confirmation dialog for closing the day. */
@Composable
private fun CloseDayDialog(
    name: String, ask: CloseAsk, busy: Boolean, serverText: String?,
    onConfirm: () -> Unit, onDismiss: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    AskFirstDialog(
        NoticeText.closeTitle(name),
        if (ask.withBookings) NoticeText.closeAndCancel() else NoticeText.close(),
        NoticeText.keep(),
        busy, serverText, "notice_close",
        onConfirm, onDismiss, "notice_close_title",
    ) {
        // Heading text: the formatted booking count if one was parsed, else the server's text,
        // else an empty string.
        if (ask.withBookings) {
            // Shown after the server refused a plain close because of bookings.
            Text(ask.count?.let(NoticeText::bookings) ?: ask.serverText ?: "",
                style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.testTag("notice_close_ask"))
            Text(NoticeText.bookingsBody(), style = MaterialTheme.typography.bodyLarge.copy(lineHeight = 24.sp),
                color = cs.onSurfaceVariant)
        } else {
            Text(NoticeText.closeBody(),
                style = MaterialTheme.typography.bodyLarge.copy(lineHeight = 24.sp),
                color = cs.onSurfaceVariant,
                modifier = Modifier.testTag("notice_close_body"))
        }
    }
}

// ───────────────────────── Lookup ─────────────────────────

/** Approved chamber units of [biz] from today's work summary. */
@Composable
fun rememberChamberUnits(biz: MyBiz?): List<WorkUnit> {
    // viewModel() returns the instance scoped to the current ViewModel owner, so callers under the
    // same owner share it.
    val workVm: WorkViewModel = viewModel()
    val s = MyWork.summary.value
    // A null biz gives null rows, which orEmpty turns into an empty list, so approvedUnits always
    // receives a list.
    val rows = biz?.let { MyBizList.rowsOf(it, workVm.ui.today(s).items) }
    return ChamberTabs.approvedUnits(rows.orEmpty())
}

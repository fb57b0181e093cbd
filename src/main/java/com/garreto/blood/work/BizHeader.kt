/*
 * Draws the header of a business work desk. BizHeader reads the shared work summary, starts the
 * view-model load and, for chamber desks, the doctor's queue load. It then derives the peer list,
 * the rows, the keys of businesses with something new and a combined refresh action, and passes
 * them all to BizHeadContent. BizHeadContent wraps the rows in a WorkBlock, marks its descendants
 * as being in the head, and builds and runs the composable that BizHeadContentLambda returns.
 * BizHeadTitle draws the logo, type, name and icon buttons, and ViewOnlyState picks the state line
 * for a view-only desk.
 */
package com.garreto.blood.work

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.doctor.appointment.ChamberQueueNow
import com.garreto.blood.work.menus.MenuHead

/**
 * When pending is true, the header stays in the "view" state, shows only this business and starts
 * no load effects.
 */
@Composable
fun BizHeader(
    biz: MyBiz,
    head: MenuHead,
    pending: Boolean,
    onSwitch: (MyBiz) -> Unit,
    onRefresh: () -> Unit,
    onStartPrep: (() -> Unit)?,
    onOpenSchedule: ((String) -> Unit)?,
    onBizInfo: (() -> Unit)?,
    finder: StateWhy? = null,
    staffActive: Boolean = false,
    contactLabel: String? = null
) {
    // The same summary feeds the business list, the view-model load and today's items, so all
    // three describe one snapshot.
    val summary = MyWork.summary.value
    val items = MyBizList.of(summary)
    val vm: WorkViewModel = viewModel()
    if (!pending) {
        // Keyed on summary, so the load runs again each time a different summary instance arrives.
        LaunchedEffect(summary) { vm.load(summary) }
    }
    // Chamber desks also read their doctor's live queue.
    if (!pending && biz.role == "chamber") {
        // Keyed on both the business key and the summary, so switching desks or receiving a new
        // summary reloads the doctor's queue.
        LaunchedEffect(biz.key, summary) { ChamberQueueNow.load(biz.doctorUid) }
    }
    val ui = vm.ui
    val today = ui.today(summary)

    // When switching is off or pending, the peer list holds only biz, so BizHeadTitle finds no
    // others and hides the switcher.
    val peers = if (head.switch && !pending) items else listOf(biz)
    val rows = MyBizList.rowsOf(biz, today.items)
    val live = ui.live != null
    // A pending header never shows loading, even while the view model reports it.
    val loading = ui.loading && !pending
    val busyId = ui.busyId
    val onSetStatus: (WorkUnit, String, Long?) -> Unit = vm::setStatus
    val onAfterChange: () -> Unit = { vm.afterChange() }
    // Run the registered head refresh action, if any, before the caller's refresh.
    val onRefreshAll: () -> Unit = {
        BizHeadAction.refresh.value?.invoke()
        onRefresh()
    }

    // Keys of the businesses that have something new, for the switcher dot.
    val freshIds = items.filter { MyBizList.hasNew(it, today.items) }.map { it.key }.toSet()

    // While pending, state is forced to "view" whatever head.state says.
    BizHeadContent(
        biz,
        peers,
        summary,
        rows,
        live,
        loading,
        busyId,
        onSetStatus,
        onSwitch,
        onAfterChange,
        state = if (pending) "view" else head.state,
        onRefresh = onRefreshAll,
        onStartPrep = onStartPrep,
        onOpenSchedule = onOpenSchedule,
        onBizInfo = onBizInfo,
        freshIds = freshIds,
        finder = finder,
        staffActive = staffActive,
        contactLabel = contactLabel
    )
}

/**
 * Stateless body of the header, so it can be driven directly with prepared rows; now is read again
 * on each composition unless the caller passes it.
 */
@Composable
fun BizHeadContent(
    biz: MyBiz,
    all: List<MyBiz>,
    s: WorkSummary,
    rows: List<WorkBiz>,
    live: Boolean,
    loading: Boolean,
    busyId: String?,
    onSetStatus: (WorkUnit, String, Long?) -> Unit,
    onSwitch: (MyBiz) -> Unit,
    onChanged: () -> Unit,
    now: Long = System.currentTimeMillis(),
    state: String = "edit",
    onRefresh: (() -> Unit)? = null,
    onStartPrep: (() -> Unit)? = null,
    onOpenSchedule: ((String) -> Unit)? = null,
    onBizInfo: (() -> Unit)? = null,
    freshIds: Set<String> = emptySet(),
    finder: StateWhy? = null,
    staffActive: Boolean = false,
    contactLabel: String? = null
) {
    // The block's units are also passed on separately to the lambda below.
    val block = WorkBlock(biz.role, rows)
    // Tells descendants that they sit in the head, and whether a prep action exists. The fuller
    // head draws the title, the state row and the settings gear.
    CompositionLocalProvider(LocalInHead provides true, LocalHeadGear provides (onStartPrep != null)) {
        // The returned composable is invoked at once with (). onOpenSchedule is adapted to a
        // no-argument call that always opens this business's key. onBizInfo becomes a one-argument
        // lambda that ignores its MyBiz? argument.
        BizHeadContentLambda(
            biz, all, onSwitch, onRefresh, onOpenSchedule?.let { open -> { open(biz.key) } },
            onBizInfo?.let { info -> { _: MyBiz? -> info() } }, freshIds, staffActive, contactLabel, HeadDims.now(),
            onStartPrep, rows, state, now, finder, biz.role, s, block, loading, block.units,
            MaterialTheme.colorScheme, busyId, live, onChanged
        )()
    }
}

/**
 * A circular, clickable box with the Button role; label becomes the icon's content description and
 * tag is for tests.
 */
@Composable
fun HeadIconButton(iconRes: Int, label: String, buttonSize: Dp, iconSize: Dp, tag: String, onClick: () -> Unit) {
    Box(
        Modifier
            .size(buttonSize)
            .clip(CircleShape)
            .clickable(role = Role.Button, onClick = onClick)
            .testTag(tag),
        contentAlignment = Alignment.Center
    ) { AppIcon(iconRes, contentDescription = label, modifier = Modifier.size(iconSize), tint = MaterialTheme.colorScheme.primary) }
}

/**
 * Title row of the head; each optional action shows its icon only when its callback is non-null.
 */
@Composable
fun BizHeadTitle(
    biz: MyBiz,
    all: List<MyBiz>,
    onSwitch: (MyBiz) -> Unit,
    onRefresh: (() -> Unit)?,
    onContact: (() -> Unit)?,
    onInfo: (() -> Unit)?,
    modifier: Modifier = Modifier,
    freshIds: Set<String> = emptySet(),
    staffActive: Boolean = false,
    contactLabel: String? = null
) {
    val cs = MaterialTheme.colorScheme
    val dims = HeadDims.now()
    // Every entry with the current key is excluded, so the switcher lists only other businesses.
    val others = all.filter { it.key != biz.key }
    // Remembered open flag for the switcher menu; it is cleared on dismiss and before onSwitch
    // runs for a picked item.
    var switcherOpen by remember { mutableStateOf(false) }
    Row(
        modifier.fillMaxWidth().testTag("biz_head_title"),
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.spacedBy(dims.gap)
    ) {
        // A logo size of zero (Hairline) hides the logo box entirely.
        if (dims.logo > Dp.Hairline) {
            Box(
                Modifier.align(Alignment.CenterVertically).size(dims.logo).clip(RoundedCornerShape(12.dp)).background(cs.primaryContainer).testTag("biz_head_logo"),
                contentAlignment = Alignment.Center
            ) { AppIcon(biz.icon, contentDescription = null, modifier = Modifier.size(if (dims.wide) 26.dp else 24.dp), tint = cs.primary) }
        }
        // On wide layouts the column shrinks to its text (fill = false), so the icons sit beside
        // the name; otherwise the column takes all the spare width and pushes the icons to the
        // end.
        Column(if (dims.wide) Modifier.weight(1f, fill = false) else Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                biz.type,
                style = MaterialTheme.typography.labelMedium.copy(fontSize = 13.sp, lineHeight = 16.sp),
                color = cs.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // A blank name falls back to the business type, the same rule the switcher items use.
            Text(
                biz.name.takeIf { it.isNotBlank() } ?: biz.type,
                Modifier.testTag("biz_head_name"),
                style = MaterialTheme.typography.titleLarge.copy(fontSize = dims.name, lineHeight = dims.name * 1.3f),
                fontWeight = FontWeight.Bold,
            )
        }
        Row(Modifier.testTag("biz_head_icons"), horizontalArrangement = Arrangement.spacedBy(dims.iconGap)) {
            // The switcher only appears when there is another business to switch to.
            if (others.isNotEmpty()) {
                Box {
                    // Opens the switcher menu below; the menu is anchored to this Box.
                    HeadIconButton(
                        R.drawable.ic_expand_more_round, WorkText.switchBiz(),
                        dims.button, dims.icon, "biz_switch",
                        { switcherOpen = true }
                    )
                    // Something new waits in another business.
                    if (others.any { it.key in freshIds }) {
                        // Only other businesses count here, so if freshIds holds the current key
                        // alone, no dot appears.
                        Box(
                            Modifier
                                .align(Alignment.TopEnd)
                                .padding(top = 3.dp, end = 3.dp)
                                .size(10.dp)
                                .background(cs.error, CircleShape)
                                .testTag("biz_switch_dot")
                        )
                    }
                    // Picking an item closes the menu first and then calls onSwitch with that
                    // business.
                    DropdownMenu(expanded = switcherOpen, onDismissRequest = { switcherOpen = false }) {
                        others.forEach { other ->
                            DropdownMenuItem(
                                text = { Text(other.name.takeIf { it.isNotBlank() } ?: other.type) },
                                onClick = {
                                    switcherOpen = false
                                    onSwitch(other)
                                },
                                trailingIcon = if (other.key in freshIds) {
                                    { Box(Modifier.size(8.dp).background(MaterialTheme.colorScheme.error, CircleShape)) }
                                } else null
                            )
                        }
                    }
                }
            }
            if (onRefresh != null) {
                // The label is chosen through tr from the two given strings.
                HeadIconButton(
                    R.drawable.ic_refresh,
                    tr("Refresh", "\u09a8\u09a4\u09c1\u09a8 \u0995\u09b0\u09c7 \u09a6\u09c7\u0996\u09c1\u09a8"),
                    dims.button, dims.icon, "biz_refresh", onRefresh
                )
            }
            if (onContact != null) {
                Box {
                    // With no contactLabel, the default contact text from HeadText is used.
                    HeadIconButton(R.drawable.ic_forum_filled, contactLabel ?: HeadText.contact(), dims.button, dims.icon, "biz_contact", onContact)
                    // This dot marks staff activity and is drawn only inside the contact button,
                    // so it needs onContact to be non-null.
                    if (staffActive) {
                        Box(
                            Modifier
                                .align(Alignment.TopEnd)
                                .padding(top = 5.dp, end = 5.dp)
                                .size(8.dp)
                                .background(cs.error, CircleShape)
                                .testTag("biz_contact_dot")
                        )
                    }
                }
            }
            // The info button appears only when an info callback exists.
            if (onInfo != null) HeadIconButton(R.drawable.ic_info, WorkText.info(), dims.button, dims.icon, "biz_info", onInfo)
        }
    }
}

/** State line of a view-only desk: names why the business is in its current state. */
@Composable
internal fun ViewOnlyState(biz: MyBiz, rows: List<WorkBiz>, now: Long, finder: StateWhy?) {
    // A staff member whose business is closed sees that notice instead.
    if (biz.staff?.bizClosed == true) {
        // This notice replaces the whole state line; no unit or finder state is shown for a closed
        // staff business.
        Text(
            StaffWords.bizClosed(),
            Modifier.testTag("staff_biz_closed"),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.error
        )
        // Returning here also skips the finder reason.
        return
    }
    // Only the first unit across all rows sets the state; any later units are ignored.
    val u = rows.flatMap { it.units }.firstOrNull()
    if (u == null) {
        // Nothing is live; show the finder's reason when there is one.
        if (finder != null) {
            // Only tone and text are taken from finder; the line is rebuilt with null as the third
            // argument.
            val (tone, text) = finder
            BizStateLine(StateWhy(tone, text, null), null, tag = "head_state_view")
        }
        return
    }
    // Pharmacy and lab desks use the shop rules with only status, pause time and now filled in.
    // Chamber desks pass opensAt as laterUntil. Any other role falls through to the list-based
    // state below.
    val st = when (biz.role) {
        "pharmacy", "lab" -> StateWhys.shop(
            null, u.status, u.pausedUntil, null, null,
            0L, 0L, emptyList(), false, "", "", now
        )
        "chamber" -> StateWhys.chamber(u.status, u.pausedUntil, now, laterUntil = u.opensAt)
        else -> null
    }
    // st is null for roles other than pharmacy, lab and chamber.
    if (st != null) {
        val (tone, text) = st
        BizStateLine(StateWhy(tone, text, null), null, tag = "head_state_view")
    } else {
        // The state is derived from biz and rows through MyBizList, and its text is then looked up
        // from that state.
        val s = MyBizList.state(biz, rows)
        val text = MyBizList.stateText(biz, s)
        // Maps each state to a tone. For example, "trip" gives "warn" and "holiday" gives "off";
        // any state not listed gives "muted".
        val tone = when (s) {
            "open" -> "good"; "paused", "trip" -> "warn"
            "closed", "rejected", "suspended" -> "error"
            "holiday" -> "off"; else -> "muted"
        }
        // A blank text draws no line at all.
        if (text.isNotBlank()) BizStateLine(StateWhy(tone, text), null, tag = "head_state_view")
    }
}

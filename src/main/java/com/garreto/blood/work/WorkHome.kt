/*
 * Builds the Work tab in Jetpack Compose. WorkTab reads the shared LoginGate and MyWork state and
 * shows one of four screens: the join page, a loading skeleton, a load error with a retry button,
 * or the business list. The join page has a badge entry and one row per business type, and every
 * tap passes a login check before it navigates. WorkShell frames the content with side or bottom
 * navigation, StockRow shows how fresh a unit's stock is, and PauseDialog turns a preset number of
 * days or a custom time into an end timestamp in milliseconds.
 */
package com.garreto.blood.work

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.LoginGate
import com.garreto.blood.account.TimePickerPopup
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.tr
import com.garreto.blood.core.WarnDark
import com.garreto.blood.core.WarnLight
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.NavMode
import com.garreto.blood.core.ui.SideNav
import com.garreto.blood.core.ui.navMode
import com.garreto.blood.core.ui.workSubItems
import com.garreto.blood.home.ModernNavBar
import com.garreto.blood.home.mainNavItems
import com.garreto.blood.listings.Listing
import kotlinx.coroutines.launch

/**
 * Card row with an icon tile, a title, a subtitle and an optional trailing action with a chevron.
 * It is clickable, with button role, only when onClick is non-null; a null onClick gives a static
 * row that still carries its test tag.
 */
@Suppress("FunctionName")
@Composable
internal fun JoinRow(icon: Int, title: String, sub: String, action: String?, tag: String, onClick: (() -> Unit)?) {
    val c = MaterialTheme.colorScheme
    val sh = RoundedCornerShape(16.dp)
    val rowShape = RoundedCornerShape(12.dp)
    Surface(
        modifier = Modifier.fillMaxWidth().heightIn(min = 64.dp).testTag(tag)
            .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier),
        shape = sh, color = c.surfaceContainerLow,
    ) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The 14 dp padding around the 20 dp icon makes a 48 dp square tile.
            Surface(shape = rowShape, color = c.primaryContainer) { Box(Modifier.padding(14.dp)) { AppIcon(icon, null, Modifier.size(20.dp), c.primary) } }
            // Weight 1f gives the text column the leftover width, which keeps the action label and
            // chevron at the right edge.
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Text(sub, color = c.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // Optional trailing action label with a chevron.
            if (action != null) {
                Text(action, Modifier.padding(start = 8.dp), color = c.primary, style = MaterialTheme.typography.labelLarge)
                AppIcon(R.drawable.ic_chevron_right, null, Modifier.size(20.dp), c.primary)
            }
        }
    }
}

/**
 * Any non-null role is shown as the badge row's trailing label. onPick receives one of the
 * business keys listed below, and onBadge fires for the badge row.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun JoinWorkPage(role: String?, onPick: (String) -> Unit, onBadge: () -> Unit) {
    val c = MaterialTheme.colorScheme
    LazyColumn(
        modifier = Modifier.fillMaxSize().semantics { testTagsAsResourceId = true }.testTag("work_join"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { with(JoinWorkPageHeaderItem(c)) { Content() } }
        // Badge entry; a badge under review locks the row.
        item { with(JoinWorkPageDoctorItem(role, onBadge)) { Content() } }
        // One row per business type: key, title, subtitle.
        for ((key, name, sub) in listOf(
            Triple("pharmacy", tr("Pharmacy", "ফার্মেসি"), tr("Take orders, write sales", "অর্ডার নিন, বিক্রি লিখুন")),
            Triple("lab", tr("Lab", "ল্যাব"), tr("Take test requests, send reports", "পরীক্ষার অনুরোধ নিন, রিপোর্ট পাঠান")),
            Triple("bloodbank", tr("Blood bank", "ব্লাড ব্যাংক"), tr("Tell people what blood you have", "কোন রক্ত আছে জানান")),
            Triple("ambulance", tr("Ambulance", "অ্যাম্বুলেন্স"), tr("Get calls from patients", "রোগীর ডাক পান")),
        )) {
            // Each key gets the prefix "join_" to give the item a stable identity. Keys must be
            // unique within the list, so each business key may appear only once.
            item(key = "join_$key") {
                with(JoinWorkPageOptionItem(key, name, sub, onPick)) { Content() }
            }
        }
    }
}

/**
 * In preset mode, each day button returns an end time at once, and confirm switches to custom
 * mode. In custom mode, confirm returns PauseUntil.untilMs for the chosen hour and minute, and
 * cancel goes back to the presets instead of closing.
 */
@Composable
fun PauseDialog(role: String, onPick: (Long) -> Unit, onDismiss: () -> Unit, now: Long) {
    // Remembered once, so elapsed time counts from when the dialog first appeared.
    val openedAt = remember { System.currentTimeMillis() }
    // The given "now" moves on with the wall clock while the dialog stays open.
    val nowMs: () -> Long = remember(now) {
        {
            // If the wall clock jumps back, elapsed is clamped to zero, so nowMs never falls below
            // now. Example: now 1,000,000, openedAt 5,000, clock 8,000 gives 1,003,000.
            val elapsed = System.currentTimeMillis() - openedAt
            now + (if (elapsed < 0L) 0L else elapsed)
        }
    }
    val customState = remember { mutableStateOf(false) }
    val custom by customState
    // The first suggestion uses the passed now, not nowMs, and is computed only on first
    // composition.
    val pickState = remember { mutableStateOf(PauseUntil.suggest(role, now)) }
    var pick by pickState
    var showTime by remember { mutableStateOf(false) }
    val days = PauseUntil.days(role)
    // Recomputed with the moving clock whenever the dialog recomposes. A non-null error disables
    // confirm only in custom mode.
    val error = PauseUntil.error(role, pick, nowMs())
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { PauseDialogConfirmButton(error, nowMs, role, onPick, customState, pickState).Content() },
        dismissButton = { PauseDialogDismissButton(onDismiss, customState).Content() },
        title = { Text(if (custom) WorkText.reopenWhen() else WorkText.pauseFor()) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (!custom) {
                    // Quick picks, each with the time it reopens; the last one opens the custom pick.
                    val t = nowMs()
                    val quick = listOf(
                        WorkText.min30() to t + 30 * 60_000L,
                        WorkText.hour1() to t + 60 * 60_000L,
                        WorkText.restOfDay() to WorkStatusApi.endOfDay(t),
                    )
                    quick.forEach { (label, until) ->
                        OutlinedButton(onClick = { onPick(until) }, Modifier.fillMaxWidth()) {
                            with(PauseDialogReopenLabel(label, until)) { Content() }
                        }
                    }
                    OutlinedButton(onClick = { customState.value = true }, Modifier.fillMaxWidth().testTag("work_pause_custom")) {
                        Text(WorkText.custom())
                    }
                } else {
                    // A role that may step to tomorrow picks the day first.
                    if (days.size > 1) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        days.forEach { d ->
                            OutlinedButton(onClick = { pick = pick.copy(day = d) }, enabled = pick.day != d) {
                                Text(if (d == 0) WorkText.today() else WorkText.tomorrow())
                            }
                        }
                    }
                    OutlinedButton(onClick = { showTime = true }, Modifier.fillMaxWidth()) {
                        Text("%02d:%02d".format(pick.hour, pick.minute))
                    }
                    Text(PauseUntil.preview(role, pick, nowMs()), style = MaterialTheme.typography.bodySmall)
                    Text(PauseUntil.limit(role), style = MaterialTheme.typography.bodySmall)
                    if (error != null) ErrorText(error)
                }
            }
        },
    )
    // The time picker sits outside the AlertDialog. Its callback copies the hour and minute into
    // pick, which updates both the shown time and the error check. The second callback only closes
    // the picker.
    if (showTime) {
        TimePickerPopup(
            pick.hour,
            pick.minute,
            { h, m -> pick = pick.copy(hour = h, minute = m) },
            { showTime = false },
            WorkText.reopenWhen(),
        )
    }
}

/**
 * Placeholder block filled with onSurface at 7% opacity, so it follows the light or dark theme.
 */
@Composable
fun SkeletonBar(modifier: Modifier) {
    Box(modifier.clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.07f)))
}

/**
 * A 10 dp dot and its text share one colour. The text wraps to at most two lines, and the tag is
 * on the text, not the row.
 */
@Composable
fun StatusDot(text: String, color: Color, tag: String, modifier: Modifier = Modifier) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(10.dp).clip(CircleShape).background(color))
        Spacer(Modifier.width(8.dp))
        Text(
            text,
            Modifier.testTag(tag),
            color = color,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * With a null onUpdate, the row shows a read-only line with no button and does not fill the width.
 * The work_status tag is applied either way.
 */
@Composable
fun StockRow(r: WorkUnit, showName: Boolean, now: Long, onUpdate: (() -> Unit)?) {
    val c = MaterialTheme.colorScheme
    // A stockUpdatedAt of zero or less counts as never updated.
    val line = if (r.stockUpdatedAt > 0L) {
        // The age text comes from Listing.stockAgo relative to now. Stale stock adds a dot
        // separator and the old-stock note.
        WorkText.stockAt(Listing.stockAgo(r.stockUpdatedAt, now)) + (if (r.stockStale) " · " + WorkText.stockOld() else "")
    } else {
        WorkText.stockNever()
    }
    // Stale or never-updated stock gets the filled button.
    val needsUpdate = r.stockStale || r.stockUpdatedAt <= 0L
    Row(
        (if (onUpdate != null) Modifier.fillMaxWidth() else Modifier).testTag("work_status_${r.id}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(if (onUpdate != null) Modifier.weight(1f) else Modifier) {
            if (showName) {
                Text(
                    r.name,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
            Text(
                line,
                Modifier.testTag("work_status_${r.id}_text"),
                color = if (r.stockStale) pauseColors().first else c.onSurfaceVariant,
                fontWeight = if (r.stockStale) FontWeight.SemiBold else null,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        if (onUpdate != null) {
            // Both button styles share the same tag and 48 dp minimum height, so tests find the
            // button whichever style is shown.
            if (needsUpdate) {
                Button(onUpdate, Modifier.heightIn(min = 48.dp).testTag("work_stock_${r.id}")) {
                    Text(tr("Update stock", "স্টক আপডেট করুন"))
                }
            } else {
                OutlinedButton(onUpdate, Modifier.heightIn(min = 48.dp).testTag("work_stock_${r.id}")) {
                    Text(tr("Update stock", "স্টক আপডেট করুন"))
                }
            }
        }
    }
}

/**
 * Frames the content with the main navigation, with tab 4 selected. The nav mode decides between a
 * side nav and a bottom bar.
 */
@Composable
fun WorkShell(
    onTab: (Int) -> Unit,
    selectedSub: String? = null,
    onSubPick: (String) -> Unit = {},
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    // The keyboard counts as open when its bottom inset is greater than zero.
    val ime = WindowInsets.ime.getBottom(density) > 0
    val nav = navMode()
    Row(Modifier.fillMaxSize()) {
        // Work is tab 4 of the main navigation.
        if (nav != NavMode.BAR) {
            // Work sub-items are passed only in drawer mode; other side modes get an empty list.
            SideNav(nav, mainNavItems(), 4, onTab, if (nav == NavMode.DRAWER) workSubItems() else emptyList(), selectedSub, onSubPick)
        }
        Scaffold(
            modifier = Modifier.weight(1f),
            bottomBar = {
                // The bottom bar hides while the keyboard is up.
                if (!ime && nav == NavMode.BAR) ModernNavBar(mainNavItems(), 4, onTab)
            },
        ) { p ->
            Box(Modifier.fillMaxSize().padding(p).consumeWindowInsets(p).testTag("work_shell")) {
                content()
            }
        }
    }
}

/**
 * Five placeholder bars shown while MyWork has not settled and has no error.
 */
@Composable
fun WorkSkeleton() {
    Column(Modifier.fillMaxSize().padding(16.dp).testTag("work_skeleton"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SkeletonBar(Modifier.width(160.dp).height(28.dp))
        SkeletonBar(Modifier.width(110.dp).height(16.dp))
        SkeletonBar(Modifier.fillMaxWidth().height(168.dp))
        SkeletonBar(Modifier.fillMaxWidth().height(72.dp))
        SkeletonBar(Modifier.fillMaxWidth().height(72.dp))
    }
}

/**
 * Work home: guest -> join page; has work -> the business list; first load -> skeleton;
 * failed load -> error with retry; settled without work -> join page.
 */
@Composable
fun WorkTab(
    me: CommunityMe?,
    onOpenBusiness: (String) -> Unit,
    onOpenWorkPage: (String) -> Unit,
    onTabChange: (Int) -> Unit,
) {
    // This scope is tied to the composition, so a retry started here is cancelled if WorkTab
    // leaves the screen.
    val scope = rememberCoroutineScope()

    // Opens the business for the picked key only through LoginGate.require, which carries a
    // message saying why login is needed.
    fun pick(key: String) {
        LoginGate.require(tr("Log in to add your business", "আপনার ব্যবসা যোগ করতে লগইন করুন")) { onOpenBusiness(key) }
    }

    fun badge() {
        LoginGate.require(tr("Log in to apply for a badge", "ব্যাজের আবেদন করতে লগইন করুন")) {
            // The shared openBadge flag is set before switching to tab 5, so the flag is already
            // set when that tab opens.
            WorkNav.openBadge.value = true
            onTabChange(5)
        }
    }

    // Branch order matters. The guest check comes first, so guests never see the skeleton or the
    // error. MyWork.has comes before the settled and error checks, so an existing business list
    // still shows.
    if (LoginGate.isGuest()) {
        JoinWorkPage(null, ::pick, ::badge)
    } else if (MyWork.has) {
        WorkBizListScreen { b -> onOpenWorkPage(b.key) }
    } else if (!MyWork.settled && MyWork.error.value == null) {
        WorkSkeleton()
    } else if (!MyWork.settled) {
        Column(
            Modifier.fillMaxSize().padding(16.dp).testTag("work_error"),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(WorkText.loadFailed(), style = MaterialTheme.typography.titleMedium)
            ErrorText(MyWork.error.value)
            OutlinedButton(onClick = { scope.launch { MyWork.refresh(me?.badge) } }, Modifier.heightIn(min = 48.dp)) {
                Text(tr("Retry", "আবার চেষ্টা করুন"))
            }
        }
    } else {
        // Settled without work shows the join page, with the badge status, if any, as the badge
        // row's label.
        JoinWorkPage(me?.badge?.status, ::pick, ::badge)
    }
}

/** Warning colours for the current theme: the dark set on dark backgrounds, the light set otherwise. */
@Composable
fun pauseColors() =
    if (MaterialTheme.colorScheme.background.luminance() < 0.5f) WarnDark else WarnLight

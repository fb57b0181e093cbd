/*
 * Builds the main work screen: WorkFrame keeps a saved navigation path (main menu, sub tab, item
 * id, open area and part) and clears it when a different biz arrives. It turns string tokens,
 * whether passed directly or queued in WorkNav.target, into that path, and filters the role's menu
 * by the context. From summed counts it derives the tabs and their dot flags, and hands all of
 * this, with the caller's slots, to BusinessPane. WorkFramePane lays out one pane per WorkKey as a
 * fixed, scrolling or width-limited scrolling column chosen by PaneFit, and provides the key
 * through LocalWorkKey.
 */
package com.garreto.blood.work

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.readableWidth
import com.garreto.blood.work.menus.MenuCtx
import com.garreto.blood.work.menus.MenuShown
import com.garreto.blood.work.menus.WorkMenus

/**
 * 주 업무 패널 — 업무 키마다 스크롤 상태를 따로 저장하고, PaneFit에 따라 배치한다.
 */
@Composable
internal fun WorkFramePane(
    workKey: WorkKey,
    fit: (WorkKey) -> PaneFit,
    pane: @Composable ColumnScope.(WorkKey, (WorkKey) -> Unit) -> Unit,
    go: (WorkKey) -> Unit,
) {
    // Any change of main or sub restarts this subtree, so remembered state inside the pane is not
    // carried over. The id is not part of the key, so changing only the id keeps the same subtree
    // and scroll position.
    key(workKey.main, workKey.sub) {
        // Keyed on main and sub and saved with ScrollState.Saver, so each key keeps its own offset
        // across recreation; a key seen for the first time starts at 0.
        val scrollState = rememberSaveable(workKey.main, workKey.sub, saver = ScrollState.Saver) { ScrollState(0) }
        // Base shared by all three layouts; the two scrolling variants add verticalScroll and a
        // 24dp bottom pad on top of it.
        val contentModifier = Modifier
            .fillMaxSize()
            .padding(top = 4.dp)
        Box(
            Modifier
                .fillMaxSize()
                .testTag("work_pane"),
            contentAlignment = Alignment.TopStart,
        ) {
            CompositionLocalProvider(LocalWorkKey provides workKey) {
                // In the SELF branch the pane gets no scroll modifier and must handle its own
                // overflow. WIDE and SCROLL use the same saved scroll state and differ only in the
                // inner readableWidth column.
                when (fit(workKey)) {
                    PaneFit.SELF -> Column(
                        contentModifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) { pane(workKey, go) }
                    PaneFit.WIDE -> Column(
                        contentModifier.verticalScroll(scrollState).padding(bottom = 24.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) { pane(workKey, go) }
                    PaneFit.SCROLL -> Column(
                        contentModifier.verticalScroll(scrollState).padding(bottom = 24.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // This inner column, constrained by readableWidth(false), is the only
                        // difference from WIDE.
                        Column(
                            Modifier.readableWidth(false),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) { pane(workKey, go) }
                    }
                }
            }
        }
    }
}

/** Clickable path bar with a back arrow and the "my work" title; [label] is read out as its description. */
@Composable
fun WorkPathBarContent(scheme: ColorScheme, label: String, onBack: () -> Unit) {
    Row(modifier = Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // The semantics block gives the bar the Button role and uses label as its description,
        // while the arrow icon below passes a null description.
        Surface(onClick = onBack,
            modifier = Modifier.heightIn(min = 48.dp).semantics(mergeDescendants = false) { role = Role.Button; contentDescription = label }.testTag("work_path"),
            shape = MaterialTheme.shapes.small,
            color = scheme.surface) {
            Row(modifier = Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                AppIcon(R.drawable.ic_arrow_back, null, Modifier.size(14.dp), scheme.onSurfaceVariant)
                Text(WorkFrameText.myWork(), Modifier.padding(start = 4.dp), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp, lineHeight = 18.sp))
            }
        }
    }
}

/**
 * Code read outside any provider gets a WorkKey built with its default arguments rather than
 * failing.
 */
val LocalWorkKey: ProvidableCompositionLocal<WorkKey> = compositionLocalOf { WorkKey() }

@Composable
internal fun SetupTop(biz: MyBiz, rows: List<WorkBiz>, onOpen: (String) -> Unit, device: Boolean) {
    // WorkBlock is built from the role and the rows; when setupLeft() returns an empty list, no
    // card is drawn at all.
    val left = WorkBlock(biz.role, rows).setupLeft()
    if (left.isNotEmpty()) {
        // Each item's link comes from BizNotesLinks.setup, which is given the device flag.
        SetupCard(left, { BizNotesLinks.setup(biz, it, device) }, onOpen)
    }
}

/**
 * Nothing here is remembered per biz except the saved path; menus, tabs and counts are recomputed
 * on every recomposition from the current arguments.
 */
@Composable
fun WorkFrame(
    biz: MyBiz?,
    role: String,
    ctx: MenuCtx,
    onBack: (() -> Unit)?,
    onSwitch: (String) -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    counts: Map<String, Int> = emptyMap(),
    queueTabs: List<MenuTab> = emptyList(),
    fitOf: (WorkKey) -> PaneFit = { PaneFit.SCROLL },
    onTarget: (String) -> Boolean = { false },
    headerSlot: (@Composable (MyBiz?) -> Unit)? = null,
    bodySlot: (@Composable (HubHead) -> Unit)? = null,
    onMain: (String) -> Boolean = { false },
    contentSlot: @Composable (String, MenuTab?, WorkKey) -> Unit = { _, _, _ -> },
    footerSlot: @Composable (String, MenuCtx, WorkKey) -> Unit = { _, _, _ -> },
    extraSlot: (@Composable (String, WorkKey) -> Unit)? = null,
    why: StateWhy? = null,
    today: WorkToday? = null,
    pane: @Composable (WorkKey, PaneFit, Modifier) -> Unit,
) {
    // A null main or sub means no choice was saved, and the first shown entry is used below.
    var main by rememberSaveable { mutableStateOf<String?>(null) }
    var sub by rememberSaveable { mutableStateOf<String?>(null) }
    var pid by rememberSaveable { mutableStateOf<String?>(null) }
    var openArea by rememberSaveable { mutableStateOf<String?>(null) }
    var openPart by rememberSaveable { mutableStateOf<String?>(null) }
    // Key of the biz the saved path belongs to; when another biz takes its
    // place, the saved path is reset.
    var bizGuard by rememberSaveable { mutableStateOf<String?>(null) }
    // A null biz returns early and leaves the guard as it is. The first biz seen only sets the
    // guard, so a path restored after recreation survives. For example, with guard "a" and a new
    // biz "b", all five fields are cleared and the guard becomes "b".
    LaunchedEffect(biz?.key) {
        val k = biz?.key ?: return@LaunchedEffect
        if (bizGuard != null && bizGuard != k) {
            main = null; sub = null; pid = null; openArea = null; openPart = null
        }
        bizGuard = k
    }
    val menu = WorkMenus.get(role)
    val shown = WorkMenus.shown(menu, ctx).withoutBarred(ctx.device)
    // Settings in the header are never offered on a device.
    val headInfo = menu.head.settings && !ctx.device
    val infoOn = shown.info.isNotEmpty()
    // Contact needs biz_contact plus at least one of chat, audio calls or video appointments.
    val contactOn = menu.head.contact && !ctx.device &&
        ctx.on("biz_contact") && (ctx.on("chat") || ctx.on("calls_audio") || ctx.on("appt_video"))

    // Rebuilt only when the role or one of the three flags changes; the flags are read inside the
    // lambda, so they have to be keys.
    val goTo: (String) -> Unit = remember(role, headInfo, infoOn, contactOn) {
        { token ->
            val k = WorkKey.parse(WorkLegacy.target(role, token))
            val cat = k.area
            // A token with no area is always accepted; known areas are checked against their flag,
            // and any other area is allowed. For example, area "settings" with headInfo false
            // changes nothing, not even pid.
            val ok = cat == null || when (cat) { "info" -> infoOn; "contact" -> contactOn; "settings" -> headInfo; else -> true }
            if (ok) {
                // An area token opens that area and part but leaves main and sub alone. A token
                // with a main menu closes any area and moves the path. If both are null, only pid
                // changes.
                if (cat != null) { openArea = cat; openPart = k.part }
                else if (k.main != null) { openArea = null; main = k.main; sub = k.sub }
                pid = k.id
            }
        }
    }
    // A pending navigation target is handled once, then cleared.
    val flowTarget = WorkNav.target.value
    // onTarget gets the token first, and returning true skips goTo. Clearing the target afterwards
    // reruns this effect with null, which returns at once.
    LaunchedEffect(flowTarget) {
        val tt = flowTarget ?: return@LaunchedEffect
        if (!onTarget(tt)) goTo(tt)
        WorkNav.target.value = null
    }

    // The hub is asked only when contact is on and a biz exists. Because head is remembered per
    // hub, a new hub starts from the fallback again.
    val hub = if (contactOn && biz != null) HubWho.of(role, biz) else null
    var head by remember(hub) { mutableStateOf<HubHead?>(null) }
    HubHeadLoader(hub, { head = it })
    // Until the hub answers, fall back to what the context allows.
    val hubHead = head ?: HubHead(
        0,
        ctx.on("chat"),
        ctx.on("calls_audio") || ctx.on("appt_video"),
    )
    val vm: WorkViewModel = viewModel()
    val summary by MyWork.summary
    // A caller-supplied today takes precedence over the one derived from the view model's summary.
    val today0 = today ?: vm.ui.today(summary)
    var biz0 = biz?.let { MyBizList.rowsOf(it, today0.items) } ?: emptyList()
    // Per-key totals of the rows' counts, overlaid by the caller's counts.
    var uplinks = biz0.flatMap { it.counts.entries }.groupBy({ it.key }, { it.value.toInt() }).mapValues { it.value.sum() }
    // On a shared key the caller's value wins. For example, rows {a:2} and {a:3, b:1} give {a:5,
    // b:1}; with counts {b:0} the result is {a:5, b:0}.
    var livePulse = uplinks + counts
    // A saved main that is no longer shown falls back to the first shown menu, or to null when
    // none are shown.
    val active = shown.main.find { it.first.key == main } ?: shown.main.firstOrNull()
    var tabs = active?.let {
        // For the "chambers" kind the caller's queueTabs are used as given. Otherwise a tab shows
        // a dot only when its dot key has a count above 0, and a missing key counts as 0.
        if (it.first.subKind == "chambers") queueTabs
        else it.second.map { t -> MenuTab(t.key, t.label, (livePulse[t.dot] ?: 0) > 0) }
    } ?: emptyList()
    // A saved sub is kept only if it is still among the tabs; otherwise the first tab is used, or
    // null when there are none.
    var tab = tabs.find { it.key == sub }?.key ?: tabs.firstOrNull()?.key
    // Built from the resolved menu and tab, not the raw saved values, so it always matches what is
    // on screen.
    val workKey = WorkKey(active?.first?.key, tab, pid)
    val hubFront = menu.head.info == "view"
    // Null rather than a no-op when the header may not show settings or there are no settings
    // entries.
    val openSettings: (() -> Unit)? = if (headInfo && shown.settings.isNotEmpty()) { { openArea = "settings"; openPart = null } } else null
    val openInfo: ((String?) -> Unit)? = if (infoOn) { { p -> openArea = "info"; openPart = p } } else null
    // Remembered without keys so the lambda stays the same instance. It routes through
    // WorkNav.target, and the effect above handles it on the next pass.
    val setTarget: (String) -> Unit = remember { { t -> WorkNav.target.value = t } }
    val notesModel = biz?.let { bz ->
        val ownsIt = ctx.owner && menu.head.state != "view"
        val refusedVisible = !ctx.device && today0.failed.isNotEmpty()
        // The view model's error is passed on only off a device.
        val notesError = vm.ui.error.takeIf { !ctx.device }
        BizNotesModel.of(bz, summary, biz0, ownsIt, refusedVisible, notesError)
    }

    val notes: @Composable () -> Unit = {
        if (biz != null && notesModel != null) {
            // After a change, the view model is updated first and then the caller's refresh runs.
            BizNotes(biz, notesModel, onGo = setTarget, onChanged = { vm.afterChange(); onRefresh() })
        }
    }
    // The biz name is used when it is not blank, otherwise the biz type; without a biz the generic
    // title is shown.
    val title = if (biz != null) biz.name?.takeIf { it.isNotBlank() } ?: biz.type else WorkFrameText.myWork()

    // onMain clears sub, so a newly chosen main opens on its first tab. onTab and onId write
    // straight into the saved path.
    val body: @Composable () -> Unit = {
        BusinessPane(
            mine = shown,
            menu = menu,
            settings = openArea == "settings",
            back = openArea == "info",
            part = openPart,
            backTitle = title,
            showBack = hubFront,
            biz = biz,
            role = role,
            ctx = ctx,
            goTo = goTo,
            navigate = setTarget,
            header = { if (biz != null) SetupTop(biz, biz0, setTarget, ctx.device) },
            notes = notes,
            notesModel = notesModel,
            headerSlot = headerSlot,
            bodySlot = bodySlot,
            contentSlot = contentSlot,
            footerSlot = footerSlot,
            extraSlot = extraSlot,
            onSub = onMain,
            active = active,
            tabs = tabs,
            tab = tab,
            onTab = { sub = it },
            pulse = livePulse,
            target = workKey,
            fit = fitOf,
            pane = pane,
            id = pid,
            onId = { pid = it },
            onMain = { next -> openArea = null; main = next; sub = null },
            openSettings = openSettings,
            openInfo = openInfo,
            contact = contactOn,
            hubHead = hubHead,
            onHead = { head = it },
            onSwitch = onSwitch,
            vm = vm,
            refreshAll = onRefresh,
            watchdog = why,
        )
    }

    // Without a back action the body fills the frame; otherwise it sits
    // under the path bar.
    if (onBack == null) {
        androidx.compose.foundation.layout.Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { body() }
    } else {
        // The Scaffold padding p is applied to the body so that it starts below WorkPathBar.
        androidx.compose.material3.Scaffold(
            modifier = modifier,
            topBar = { WorkPathBar(onBack) },
        ) { p ->
            androidx.compose.foundation.layout.Box(Modifier.fillMaxSize().padding(p), contentAlignment = Alignment.TopStart) { body() }
        }
    }
}

/** Top bar with a Back action that names where it leads. */
@Composable
fun WorkPathBar(onBack: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // The visible text joins the tr result and the work title with a middle dot.
    val label = "${tr("Back", "ফিরে যান")} · ${WorkFrameText.myWork()}"
    // The status-bar insets padding keeps the bar clear of the system status bar.
    androidx.compose.material3.Surface(
        modifier = Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.statusBars),
        color = cs.surface,
    ) {
        Box(Modifier.fillMaxWidth().defaultMinSize(minHeight = 44.dp).padding(horizontal = 12.dp), contentAlignment = Alignment.CenterStart) {
            // Only the arrow and label row is clickable, not the full width of the bar.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.clickable(role = Role.Button, onClick = onBack)) {
                Text("‹", color = cs.primary, fontSize = 26.sp)
                Text(label, color = cs.primary, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}

// On a device, barred menus and submenus are dropped, as is the info list;
// a menu that needs submenus and has none left is dropped too.
private fun MenuShown.withoutBarred(device: Boolean): MenuShown {
    // Off a device the menu is returned unchanged, info list included.
    if (!device) return this
    val kept = main
        .filter { !WorkMenus.barred(it.first.key, true) }
        .mapNotNull { (first, subs) ->
            val left = subs.filter { !WorkMenus.barred(first.key + "/" + it.key, true) }
            // Subs are checked by the path "main/sub". For example, with subs a and b under x and
            // "x/a" barred, only b is kept; if both are barred, x is dropped only when hasSubMenu
            // is set, and otherwise x is kept with an empty list.
            if (first.hasSubMenu && left.isEmpty()) null else Pair(first, left)
        }
    return copy(kept, emptyList())
}

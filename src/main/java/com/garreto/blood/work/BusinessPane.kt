package com.garreto.blood.work

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.work.menus.MenuCtx
import com.garreto.blood.work.menus.MenuMain
import com.garreto.blood.work.menus.MenuShown
import com.garreto.blood.work.menus.MenuSub
import com.garreto.blood.work.menus.WorkMenu

/**
 * The body of [WorkFrame]: the settings or info section list when one of them is open, the contact
 * hub when the header opened it, otherwise the business header, the lead-in content and the menu
 * rows above the pane. [footerSlot] fills a settings part, [extraSlot] an info part,
 * [contentSlot] the lead-in of the active main menu, [bodySlot] the lines under the header and
 * [headerSlot] the lines above it (the business's own notes, or what shows while it has none).
 */
@Composable
internal fun BusinessPane(
    mine: MenuShown,
    menu: WorkMenu,
    settings: Boolean,
    back: Boolean,
    part: String?,
    backTitle: String,
    showBack: Boolean,
    biz: MyBiz?,
    role: String,
    ctx: MenuCtx,
    goTo: (String) -> Unit,
    navigate: (String) -> Unit,
    header: @Composable () -> Unit,
    notes: @Composable () -> Unit,
    notesModel: BizNotesModel?,
    headerSlot: (@Composable (MyBiz?) -> Unit)?,
    bodySlot: (@Composable (HubHead) -> Unit)?,
    contentSlot: @Composable (String, MenuTab?, WorkKey) -> Unit,
    footerSlot: @Composable (String, MenuCtx, WorkKey) -> Unit,
    extraSlot: (@Composable (String, WorkKey) -> Unit)?,
    onSub: (String) -> Boolean,
    active: Pair<MenuMain, List<MenuSub>>?,
    tabs: List<MenuTab>,
    tab: String?,
    onTab: (String?) -> Unit,
    pulse: Map<String, Int>,
    target: WorkKey,
    fit: (WorkKey) -> PaneFit,
    pane: @Composable (WorkKey, PaneFit, Modifier) -> Unit,
    id: String?,
    onId: (String?) -> Unit,
    onMain: (String?) -> Unit,
    openSettings: (() -> Unit)?,
    openInfo: ((String?) -> Unit)?,
    contact: Boolean,
    hubHead: HubHead,
    onHead: (HubHead?) -> Unit,
    onSwitch: (String) -> Unit,
    vm: WorkViewModel,
    refreshAll: () -> Unit,
    watchdog: StateWhy?,
) {
    // The contact hub is opened from the header only; leaving it returns to the work view.
    val area = remember(biz?.key) { mutableStateOf<String?>(null) }
    val leave = { onMain(active?.first?.key) }
    when {
        settings -> BizSectionsScreen(
            SectionText.settings(),
            mine.settings.map { SectionPart(it.key, it.label, it.danger) },
            part,
            { p -> goTo(if (p == null) "settings" else "settings/$p") },
            leave,
            top = { header() },
            backLabel = backTitle.takeIf { showBack },
        ) { p ->
            CompositionLocalProvider(LocalWorkKey provides WorkKey(sub = p, id = id, area = "settings")) {
                SettingsBody({ k, _ -> footerSlot(k, ctx, WorkKey(sub = k, id = id, area = "settings")) }, this, p) { navigate(it ?: "settings") }
            }
        }
        back -> BizSectionsScreen(
            SectionText.info(),
            mine.info.map { SectionPart(it.key, it.label, it.danger) },
            part,
            { p -> goTo(if (p == null) "info" else "info/$p") },
            leave,
            readOnly = !ctx.owner,
            backLabel = backTitle,
        ) { p ->
            CompositionLocalProvider(LocalWorkKey provides WorkKey(sub = p, id = id, area = "info")) {
                InfoBody({ k, _ -> extraSlot?.invoke(k, WorkKey(sub = k, id = id, area = "info")) }, this, p) { navigate(it ?: "info") }
            }
        }
        area.value == "contact" && contact -> ContactHubScreen(
            biz,
            role,
            mine.main.map { it.first.key }.toSet(),
            { t -> area.value = null; navigate(t) },
            { area.value = null },
            { onHead(it) },
        )
        // The business's own lines scroll away above the menus, which keep the screen's whole height with the pane.
        else -> BoxWithConstraints(Modifier.fillMaxSize()) { val screen = maxHeight; Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                headerSlot?.invoke(biz)
                WorkFrameBody14(
                    null,
                    openSettings, openInfo, biz, menu, ctx, contact, area, hubHead, onSwitch, vm, refreshAll, watchdog,
                )()
                bodySlot?.invoke(hubHead)
            }
            Box(Modifier.height(screen)) { Body(
                curMain = active,
                noteModel = notesModel,
                notes = { NotesSlot { notes() } },
                before = { header() },
                shown = mine,
                onMain = { k -> if (!onSub(k)) { onMain(k); onId(null) } },
                onSub = { k -> onTab(k); onId(null) },
                subs = tabs,
                curSub = tab,
                counts = pulse,
                at = target,
                fit = fit(target),
                pane = { k, f, m ->
                    Column(m) {
                        contentSlot(k.main ?: "", tabs.find { it.key == k.sub }, k)
                        pane(k, f, Modifier)
                    }
                },
            ) }
        } }
    }
}

/*
 * Chooses what the work frame body shows from `areaState`. "settings" and "info" each show a
 * section list whose chosen part lives in `partState`. "contact" shows the contact hub, and any
 * other value, null included, shows a collapsing header over the work content. Section content
 * runs inside a `LocalWorkKey` that carries the part, the current `idState` id and the area name.
 */
package com.garreto.blood.work

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.garreto.blood.core.ui.CollapsingHead
import com.garreto.blood.work.menus.MenuCtx
import com.garreto.blood.work.menus.MenuShown
import com.garreto.blood.work.menus.WorkMenu

// Frame body: the settings or info section list, the contact hub, or the collapsing work view
@Composable
internal fun WorkFrameBody1(
    shown: MenuShown,
    partState: MutableState<String?>,
    areaState: MutableState<String?>,
    selfScroll: (String) -> Boolean,
    backLabel: String,
    readOnlyInfo: Boolean,
    biz: MyBiz?,
    role: String,
    go: (String) -> Unit,
    hubHeadState: MutableState<HubHead?>,
    ctx: MenuCtx,
    rows: List<WorkBiz>,
    noteGo: (String) -> Unit,
    noteModel: BizNotesModel?,
    settingsTop: @Composable (MenuCtx) -> Unit,
    idState: MutableState<String?>,
    settings: @Composable ColumnScope.(String, (String) -> Unit) -> Unit,
    info: @Composable ColumnScope.(String, (String) -> Unit) -> Unit,
    head: @Composable (HubHead?, () -> Unit) -> Unit,
    openSettings: () -> Unit,
    openInfo: (String) -> Unit,
    menu: WorkMenu,
    hasContact: Boolean,
    hubParts: HubHead?,
    onSwitch: (String) -> Unit,
    vm: WorkViewModel,
    onRefresh: () -> Unit,
    viewLine: StateWhy,
    curMain: Pair<String?, List<String>?>,
    notes: @Composable (Modifier) -> Unit,
    before: @Composable (Pair<String?, List<String>?>) -> Unit,
    mainState: MutableState<String?>,
    subState: MutableState<String?>,
    subs: List<MenuTab>,
    curSub: String?,
    counts: Map<String, Int>,
    at: WorkKey,
    fit: (String) -> Unit,
    pane: @Composable (WorkKey, String?, (String) -> Unit) -> Unit,
) {
    // Null or any unmatched string falls through to the collapsing work view, so clearing
    // `areaState` is how every other branch returns there.
    when (areaState.value) {
        "settings" -> BizSectionsScreen(
            SectionText.settings(),
            shown.settings.map { SectionPart(it.key, it.label, it.danger) },
            partState.value,
            { partState.value = it },
            {
                // Clearing the area leaves the settings list for the work view.
                areaState.value = null
                // `partState` is shared by settings and info, so it is reset here too. Otherwise
                // the next opening of either list would be handed the old part as its selection.
                partState.value = null
            },
            top = { settingsTop(ctx) },
            selfScroll = selfScroll,
            backLabel = backLabel,
        ) { p ->
            CompositionLocalProvider(LocalWorkKey provides WorkKey(sub = p, id = idState.value, area = "settings")) {
                // Settings content gets the part key and the shared `go` navigation callback.
                settings(p, go)
            }
        }

        "contact" -> {
            // back leaves the contact hub
            BackHandler { areaState.value = null }
            // The hub gets the keys of the shown main tabs as a set. Its last callback writes the
            // hub's header into `hubHeadState`.
            ContactHubScreen(
                biz,
                role,
                shown.main.map { it.first.key }.toSet(),
                go,
                { areaState.value = null },
                { hubHeadState.value = it },
            )
        }

        "info" -> BizSectionsScreen(
            SectionText.info(),
            shown.info.map { SectionPart(it.key, it.label, it.danger) },
            partState.value,
            { partState.value = it },
            {
                // Same exit as settings: the area and the part are both cleared.
                areaState.value = null
                partState.value = null
            },
            readOnly = readOnlyInfo,
            selfScroll = selfScroll,
            backLabel = backLabel,
        ) { p ->
            // the part's content sees which info part it belongs to
            CompositionLocalProvider(LocalWorkKey provides WorkKey(sub = p, id = idState.value, area = "info")) {
                info(p, go)
            }
        }

        else -> CollapsingHead(
            {
                // The header is drawn from `hubParts`, not read from `hubHeadState`.
                head(hubParts) {
                    // `afterChange` on the view model runs before `onRefresh`.
                    vm.afterChange()
                    onRefresh()
                }
            },
            Modifier.fillMaxSize(),
        ) {
            before(curMain)
            // The notes panel appears between the content above and the pane only when a notes
            // model exists.
            if (noteModel != null) notes(Modifier)
            pane(at, curSub, go)
        }
    }
}

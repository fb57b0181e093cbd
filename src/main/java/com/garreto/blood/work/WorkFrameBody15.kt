package com.garreto.blood.work

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.CollapsingHead
import com.garreto.blood.core.ui.readableWidth
import com.garreto.blood.work.menus.MenuMain
import com.garreto.blood.work.menus.MenuShown
import com.garreto.blood.work.menus.MenuSub

/**
 * The work frame body: without a selected main menu entry it shows the scrollable notes and the
 * optional lead-in content; otherwise the main and sub menu rows above a collapsing head that hosts
 * the notes and the pane.
 */
@Composable
internal fun Body(
    curMain: Pair<MenuMain, List<MenuSub>>?,
    noteModel: BizNotesModel?,
    notes: @Composable (Modifier) -> Unit,
    before: (@Composable ColumnScope.() -> Unit)?,
    shown: MenuShown,
    onMain: (String) -> Unit,
    onSub: (String) -> Unit,
    subs: List<MenuTab>,
    curSub: String?,
    counts: Map<String, Int>,
    at: WorkKey,
    fit: PaneFit,
    pane: @Composable (WorkKey, PaneFit, Modifier) -> Unit,
) {
    Column(Modifier.fillMaxSize().testTag("work_frame")) {
        // A null current main entry means no main menu entry is selected, so the notes and the
        // lead-in content take the whole frame.
        if (curMain == null) {
            // The scroll position is kept through rememberSaveable, so it survives recreation such
            // as rotation.
            Column(
                Modifier.fillMaxSize()
                    .verticalScroll(rememberSaveable(saver = ScrollState.Saver) { ScrollState(0) })
                    .padding(16.dp)
                    .readableWidth(false)
                    .testTag("work_before"),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                notes(Modifier)
                before?.invoke(this)
            }
        } else {
            Box(Modifier.readableWidth(false)) {
                Column {
                    // Choosing a main tab clears the sub and the id, so neither carries over from
                    // the previous main entry.
                    MainMenuRow(
                        shown.main.map { (leaf, leafSubs) ->
                            // A tab is marked when its own dot or any of its subs' dots has a count.
                            MenuTab(leaf.key, leaf.label, (counts[leaf.dot] ?: 0) > 0 || leafSubs.any { (counts[it.dot] ?: 0) > 0 })
                        },
                        curMain.first.key,
                        onMain,
                    )
                    // Choosing a sub clears only the id and keeps the main entry.
                    SubMenuRow(
                        subs,
                        curSub,
                        onSub,
                    )
                }
            }
            // A missing note model counts as having no notes. That turns collapsing off and drops
            // the spacing to 0dp.
            val hasNotes = noteModel?.any == true
            // weight(1f) gives the head and pane all the height left below the menu rows.
            CollapsingHead(
                { notes(Modifier) },
                Modifier.weight(1f).fillMaxWidth(),
                hasNotes,
                if (hasNotes) 8.dp else 0.dp,
            ) {
                // The pane scrolls as its fit asks, as WorkFramePane lays it out.
                WorkFramePane(at, { fit }, { k, _ -> pane(k, fit, Modifier) }, {})
            }
        }
    }
}

/*
 * Renders the work home as a lazy grid with a full-width title, an optional notice that some data
 * failed to load, one card per business and a closing add hint. WorkBizListScreen gets the view
 * model and reloads it whenever the shared summary changes. It then passes the summary and the day
 * data taken from the view model's UI state to WorkBizList. For each business, WorkBizList first
 * builds rows from the day's items. It derives the card's state, text, colour, docs flag, note and
 * new-work flag from those rows and the summary, and BizCard only lays out the values it is given.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.core.ui.WidthClass
import com.garreto.blood.core.ui.widthClass

/**
 * The opt-in is needed for testTagsAsResourceId, which is an experimental Compose UI API.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun WorkBizList(s: WorkSummary, today: WorkToday, onOpen: (MyBiz) -> Unit) {
    // Cards appear in the order MyBizList.of returns. Their keys must differ from each other and
    // from "title", "part_failed" and "add", because duplicate keys in one lazy grid fail at
    // runtime.
    val list = MyBizList.of(s)
    // Only the EXPANDED width class gets two columns. Every other width shows one card per line.
    val cols = if (widthClass() == WidthClass.EXPANDED) 2 else 1
    // 제목·안내·추가 줄은 한 줄을 통째로 차지한다.
    val fullSpan: LazyGridItemSpanScope.() -> GridItemSpan = { GridItemSpan(maxLineSpan) }
    // Setting testTagsAsResourceId on the root lets UI tests find every testTag below it as a
    // resource id.
    LazyVerticalGrid(
        columns = GridCells.Fixed(cols),
        modifier = Modifier.fillMaxSize().semantics(mergeDescendants = false) { testTagsAsResourceId = true }.testTag("work_home"),
        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item(key = "title", span = fullSpan) {
            Text(WorkText.bizList(), style = MaterialTheme.typography.headlineSmall)
        }
        // 일부를 불러오지 못했으면 그 안내 한 줄만 — 나머지 항목은 그대로 뜬다.
        if (today.failed.isNotEmpty()) {
            item(key = "part_failed", span = fullSpan) { PartFailed() }
        }
        // The order of steps matters: rows come first, state is computed from rows, and the state
        // text and note both read the same rows.
        items(list, key = { it.key }) { b ->
            val rows = MyBizList.rowsOf(b, today.items)
            val ms = MyBizList.state(b, rows)
            // 직원으로 속한 사업장이 닫혔으면 그 안내가 우선.
            val note = if (b.staff?.bizClosed == true) StaffWords.bizClosed() else MyBizList.note(rows)
            // The arguments are positional and must follow BizCard's order: state text, colour,
            // docs flag, note, new flag. Swapping the two Booleans or the two Strings would still
            // compile.
            BizCard(
                b,
                MyBizList.stateText(b, ms, rows),
                stateColor(ms),
                MyBizList.needsDocs(b, s),
                note,
                MyBizList.hasNew(b, today.items, s),
            ) { onOpen(b) }
        }
        // The + opens the kind picker while some kind may still be added.
        if (MyBizList.canAdd(s)) item(key = "add", span = fullSpan) {
            Row(Modifier.fillMaxWidth().clickable(role = Role.Button) { WorkNav.startAdd() }.testTag("work_add"), verticalAlignment = Alignment.CenterVertically) {
                AppIcon(R.drawable.ic_add, null, tint = MaterialTheme.colorScheme.primary)
                Text(
                    WorkText.addPlus(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/** 일부를 불러오지 못했을 때만 뜨는 한 줄. */
@Composable
fun PartFailed() {
    // A polite live region makes screen readers announce the line when it appears, without
    // interrupting current speech.
    Text(
        WorkText.partFailed(),
        modifier = Modifier.semantics(mergeDescendants = false) { liveRegion = LiveRegionMode.Polite }
            .testTag("work_part_failed"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * The whole card is a single click target with the Button role and a minimum height of 72dp. Blank
 * state or note strings hide their lines, and the dot and docs tag appear only when their flags
 * are true.
 */
@Composable
private fun BizCard(
    b: MyBiz,
    state: String,
    stateColor: Color,
    needsDocs: Boolean,
    note: String,
    hasNew: Boolean,
    onClick: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    androidx.compose.material3.Surface(
        modifier = Modifier.fillMaxWidth().heightIn(min = 72.dp).testTag(b.tag).clickable(role = Role.Button, onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = cs.surfaceContainerLow,
    ) {
        Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // 사업장 아이콘 — 색 블록(primaryContainer) 위에, 틴트로.
            androidx.compose.material3.Surface(shape = RoundedCornerShape(12.dp), color = cs.primaryContainer) {
                // The content description is null because the name text beside it already
                // identifies the business.
                AppIcon(b.icon, null, Modifier.padding(10.dp).size(24.dp), cs.onPrimaryContainer)
            }
            // weight(1f) gives the text column all leftover width, so the dot, tag and chevron
            // stay pinned to the right edge.
            Column(Modifier.weight(1f).padding(start = 14.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // 길어도 두 줄에서 잘리게.
                // 이름이 비어 있으면 종류명이 그대로 제목.
                Text(
                    if (b.name.isBlank()) b.type else b.name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
                // The type is still shown here even when a blank name made it the title above, so
                // it can appear twice.
                Text(
                    b.type,
                    style = MaterialTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // 상태 점 — 점+글(색을 거들 뿐).
                if (state.isNotBlank()) {
                    // Colons in the key become underscores in the tag, so a key a:b gives
                    // work_state_a_b. The note and new-dot tags follow the same rule.
                    StatusDot(state, stateColor, "work_state_${b.key.replace(':', '_')}", Modifier.padding(top = 2.dp))
                }
                // 그날의 한 줄 — 카드를 열지 않고 본다.
                if (note.isNotBlank()) {
                    Text(
                        note,
                        style = MaterialTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                        modifier = Modifier.testTag("work_note_${b.key.replace(':', '_')}"),
                    )
                }
            }
            // The dot uses the error colour, and its content description tells screen-reader users
            // about new work that the colour alone would not convey.
            if (hasNew) {
                Spacer(Modifier.width(8.dp))
                // 새 일 — 신호색 점, 음성판독에는 설명을 함께.
                Box(
                    Modifier
                        .size(10.dp)
                        .background(cs.error, CircleShape)
                        .semantics { contentDescription = WorkText.newOrders() }
                        .testTag("work_new_dot_${b.key.replace(':', '_')}"),
                )
            }
            if (needsDocs) {
                Spacer(Modifier.width(8.dp))
                // The docs tag comes after the new dot, so when both are shown the tag sits closer
                // to the chevron.
                Tag(WorkText.docsNeeded(), cs.errorContainer, cs.onErrorContainer)
            }
            // 들어가는 곳임을 — 카드째 열리니.
            AppIcon(R.drawable.ic_chevron_right, null, Modifier.padding(start = 4.dp).size(20.dp), cs.onSurfaceVariant)
        }
    }
}

@Composable
fun WorkBizListScreen(onOpen: (MyBiz) -> Unit) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same one
    // survives recomposition.
    val vm: WorkViewModel = viewModel()
    val summary = MyWork.summary.value
    // 요약이 바뀔 때마다 다시 불러온다.
    LaunchedEffect(summary) { vm.load(summary) }
    // The day data is asked for with the current summary, so the list always pairs with the
    // summary it was built for.
    WorkBizList(summary, vm.ui.today(summary), onOpen)
}

/**
 * Null and any unlisted string fall back to onSurfaceVariant. For example, "trip" and "closed"
 * share the error colour, while "paused" takes the first colour of the pause pair.
 */
@Composable
fun stateColor(s: String?): Color = when (s) {
    "open" -> MaterialTheme.colorScheme.tertiary
    "suspended", "closed", "rejected", "trip", "holiday" -> MaterialTheme.colorScheme.error
    "paused" -> pauseColors().first
    else -> MaterialTheme.colorScheme.onSurfaceVariant
}

/*
 * Draws the side navigation and builds its work sub-entries. `SideNavContent` holds no state of
 * its own. The selected tab index and sub-item key come from the caller, and clicks go back out
 * through `onTabChange` and `onSub`. `workSubItems` turns the signed-in user's businesses into the
 * list that the caller passes in as `sub`. Only drawer mode shows those entries.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.LoginGate
import com.garreto.blood.home.NavItem
import com.garreto.blood.work.MyBizList
import com.garreto.blood.work.MyWork

// Side navigation followed by a divider: in drawer mode a logo plus labelled items, with the
// sub-items listed under the item at index 4; otherwise a narrow rail of icons.
@Composable
internal fun SideNavContent(
    mode: NavMode,
    scheme: ColorScheme,
    items: List<NavItem>,
    tab: Int,
    subSelected: String?,
    onTabChange: (Int) -> Unit,
    sub: List<WorkSubItem>,
    onSub: (String) -> Unit,
) {
    Row(Modifier.fillMaxHeight()) {
        when {
            // Any mode other than `NavMode.DRAWER` falls through to the icon rail.
            mode == NavMode.DRAWER ->
                Column(
                    Modifier
                        .width(240.dp)
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 12.dp, vertical = 12.dp)
                        .selectableGroup()
                        .testTag("nav_drawer"),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Box(
                        Modifier.padding(start = 12.dp, top = 4.dp, bottom = 16.dp),
                        contentAlignment = Alignment.TopStart,
                    ) { Logo(30.dp) }
                    // The icon follows `tab` alone, but the highlight at index 4 gives way to a
                    // selected sub-item. With tab 4 and `subSelected` set to "a", item 4 shows its
                    // selected icon but is not marked selected, and only the sub-item whose key is
                    // "a" is. With tab 2 and any `subSelected`, item 2 is marked selected.
                    items.forEachIndexed { i, item ->
                        DrawerItem(
                            item.label,
                            if (tab == i) item.selectedIcon else item.icon,
                            selected = tab == i && (subSelected == null || i != 4),
                            "nav_item_$i",
                        ) { onTabChange(i) }
                        // Sub-items appear only right after item 4, and only when there is at
                        // least one. If `items` has fewer than five entries, they never appear.
                        if (i == 4 && sub.isNotEmpty()) {
                            sub.forEach { s ->
                                DrawerItem(
                                    s.label,
                                    s.icon,
                                    subSelected == s.key,
                                    "nav_sub_${s.key}",
                                    nested = true,
                                ) { onSub(s.key) }
                            }
                        }
                    }
                }
            else ->
                Column(
                    Modifier
                        .width(88.dp)
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState())
                        .padding(vertical = 8.dp)
                        .selectableGroup()
                        .testTag("nav_rail"),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The rail ignores `sub` and `subSelected`, so an item is marked selected
                    // exactly when `tab == i`.
                    items.forEachIndexed { i, item -> RailItem(item, tab == i, "nav_item_$i") { onTabChange(i) } }
                }
        }
        // The divider follows whichever column was drawn, so it always marks the nav's right edge.
        VerticalDivider(
            thickness = 0.5.dp,
            color = scheme.outlineVariant,
        )
    }
}

/** The signed-in user's businesses as side-nav work entries; empty for guests or without work. */
@Composable
fun workSubItems(): List<WorkSubItem> {
    // Both conditions must hold: a guest gets no entries even when `MyWork.has` is true. Each
    // business is labelled by its name, or by its type when the name is blank.
    if (!LoginGate.isGuest() && MyWork.has) {
        return MyBizList.of(MyWork.summary.value).map { biz ->
            WorkSubItem(biz.key, biz.name.ifBlank { biz.type }, biz.icon)
        }
    }
    return emptyList()
}

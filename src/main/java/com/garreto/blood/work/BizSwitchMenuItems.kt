package com.garreto.blood.work

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * The switcher's business rows: one item per other business. Picking one closes
 * the menu and switches to it.
 */
@Composable
internal fun ColumnScope.BizSwitchMenuItems(
    others: List<MyBiz>, onSwitch: (MyBiz) -> Unit, newKeys: Set<String>,
    menu: MutableState<Boolean>) {
    // An empty list shows no rows. A click closes the menu before calling onSwitch, so the switch
    // always runs with the menu already closed.
    others.forEach { biz ->
        DropdownMenuItem(
            text = { BizHeadTitleNameLambda(biz, newKeys)() },
            onClick = { menu.value = false; onSwitch(biz) },
            // at least 48dp tall; the test tag is the biz key with ':' replaced by '_'
            modifier = Modifier.heightIn(min = 48.dp).testTag("biz_switch_" + biz.key.replace(':', '_')),
            leadingIcon = { BizHeadTitleIconLambda(biz)() })
    }
}

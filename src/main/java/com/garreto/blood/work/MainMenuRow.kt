/*
 * Draws a horizontally scrollable strip of menu tabs and reports taps by passing the tapped item's
 * key to onSelect. While laying out, each item writes its left offset and width into plain
 * IntArrays, and the strip writes its own visible width into an int state. A LaunchedEffect keyed
 * on the selected index and that width reads these numbers to animate the scroll. Writing the
 * arrays never triggers recomposition, so only a change of selection or viewport width re-centres
 * the strip.
 */
package com.garreto.blood.work

import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ============ 主菜单横条 ============
/**
 * The horizontal main-menu strip: per-item square border (primary when selected),
 * selected = bold text, NEW red dot, scrollable; the selected item is scrolled
 * to the centre of the viewport.
 */
@Composable
fun MainMenuRow(
    items: List<MenuTab>,
    selectedKey: String?,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // With no items the function returns before creating any scroll state or effect, so nothing is
    // composed.
    if (items.isEmpty()) return
    val cs = MaterialTheme.colorScheme
    val h = 32.dp
    val textStyle = MaterialTheme.typography.titleSmall.copy(fontSize = 14.sp, lineHeight = 18.sp)
    val scroll = rememberScrollState()
    // Keyed on items.size, so the arrays are reallocated only when the count changes; a same-size
    // list keeps the old numbers until the next layout pass overwrites them.
    val itemLeft = remember(items.size) { IntArray(items.size) }   // 测量写入、效果读取
    val itemWidth = remember(items.size) { IntArray(items.size) } // 同上
    // Zero means the strip has not been measured yet; because this is state, a new width restarts
    // the centring effect.
    val viewportWidth = remember { mutableIntStateOf(0) }

    // 选中项或视口宽度变化时，将选中项滚动到视口中央
    val selectedIndex = items.indexOfFirst { it.key == selectedKey }
    LaunchedEffect(selectedIndex, viewportWidth.intValue) {
        // When selectedKey is null or matches no item, selectedIndex is -1 and getOrElse yields 0,
        // which the check below treats like an unmeasured item.
        val w = itemWidth.getOrElse(selectedIndex) { 0 }
        if (selectedIndex >= 0 && viewportWidth.intValue != 0 && w != 0) {
            val center = itemLeft[selectedIndex] + w / 2
            // Example: left 300 and width 80 give centre 340, and a 200-wide viewport gives target
            // 240; if scroll.maxValue is 150, coerceIn lowers it to 150.
            val target = (center - viewportWidth.intValue / 2).coerceIn(0, scroll.maxValue)
            scroll.animateScrollTo(target)
        }
    }

    // onSizeChanged sits before horizontalScroll, so it reports the visible width rather than the
    // full scrollable content width.
    Row(
        modifier
            .fillMaxWidth()
            .onSizeChanged { viewportWidth.intValue = it.width }
            .horizontalScroll(scroll)
            .padding(start = 14.dp, end = 14.dp, top = 6.dp, bottom = 2.dp)
            .selectableGroup()
            // 整条横条的测试标识
            .testTag("work_main_menu"),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // idx lines up with the measurement arrays, and the size guards in the callbacks skip
        // writes if the arrays were sized for a different count.
        items.forEachIndexed { idx, item ->
            val selected = item.key == selectedKey
            // Unselected items still get a transparent 2dp border, so an item's width stays the
            // same when the selection moves.
            val stroke = if (selected) cs.primary else Color.Transparent
            // 边线与按钮分离：Box 只画边线，Surface 在内侧撑内容区
            Box(
                // 逐项量宽/左缘供选中自居中
                Modifier
                    .onGloballyPositioned { if (idx < itemLeft.size) itemLeft[idx] = it.positionInParent().x.toInt() }
                    .onSizeChanged { if (idx < itemWidth.size) itemWidth[idx] = it.width }
                    .border(2.dp, stroke, RoundedCornerShape(0.dp)) // 无圆角
                    .padding(2.dp),
                contentAlignment = Alignment.TopStart
            ) {
                val shape = RoundedCornerShape(0.dp)
                // Tapping only calls onSelect; the highlight moves only when the caller passes the
                // new selectedKey back in.
                Surface(
                    selected = selected,
                    onClick = { onSelect(item.key) },
                    shape = shape,
                    color = cs.primary,
                    contentColor = cs.onPrimary,
                    modifier = Modifier
                        .height(h)
                        // 主按钮在 selectableGroup 内，语义角色为 Tab
                        .semantics(mergeDescendants = false) { role = Role.Tab }
                        .testTag("main_${item.key}")
                ) {
                    Row(
                        Modifier.padding(horizontal = 14.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // maxLines = 1 keeps each label to a single line, and the bold weight
                        // marks the selected item against the semibold of the others.
                        Text(item.label, style = textStyle, maxLines = 1,
                            fontWeight = if (selected) FontWeight.Bold
                            else FontWeight.SemiBold)
                        // 有新资料时显示红点
                        if (item.dot) NewDot(Modifier.padding(start = 6.dp))
                    }
                }
            }
        }
    }
}

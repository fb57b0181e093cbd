/*
 * Renders a horizontally scrolling row of pill-shaped, selectable chips built from MenuTab
 * entries, and passes the tapped chip's key to onSelect. During layout, each chip writes its x
 * offset and width into two plain IntArrays, and the inner Row stores its visible width in
 * viewportW. A LaunchedEffect keyed on the selected index and viewportW reads these values to
 * compute a scroll target. The arrays are not Compose state, so writing them never causes
 * recomposition, while a change to viewportW does relaunch the effect.
 */
package com.garreto.blood.work

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 二级菜单：可横向滚动的标签行，少于两项时不显示；选中项自动滚动到视口中央。
 */
@Composable
fun SubMenuRow(items: List<MenuTab>, selected: String?,
               onSelect: (String) -> Unit, modifier: Modifier = Modifier) {
    // The early return comes before every remember call, so when the list drops below two items
    // all remembered state is discarded, including the scroll position.
    if (items.size < 2) return
    val scheme = MaterialTheme.colorScheme
    val scroll = rememberScrollState()
    // These arrays are keyed only on the item count, so reordering or relabelling tabs while
    // keeping the same count reuses them. Their old values stay until the next layout pass
    // overwrites them.
    val labelX = remember(items.size) { IntArray(items.size) }
    val labelW = remember(items.size) { IntArray(items.size) }
    var viewportW by remember { mutableIntStateOf(0) }
    // The result is -1 when selected is null or matches no key, and the effect treats that as
    // nothing to scroll to.
    val selectedIdx = items.indexOfFirst { it.key == selected }
    val wideScreen = LocalConfiguration.current.screenWidthDp >= 720
    // 选中标签滚动到视口中央；窄屏全宽横拉、宽屏居左。
    LaunchedEffect(selectedIdx, viewportW) {
        if (selectedIdx < 0 || viewportW == 0) return@LaunchedEffect
        val cw = labelW.getOrElse(selectedIdx) { 0 }
        // A width of zero means this chip has not been measured yet, so the scroll is skipped
        // rather than aimed at an offset of zero.
        if (cw == 0) return@LaunchedEffect
        // Example: a chip at x=300 with width 80 in a 360 px viewport gives 300+40-180=160.
        // Clamping to 0..maxValue means chips near either end scroll only as far as the content
        // allows.
        val target = (labelX[selectedIdx] + cw / 2 - viewportW / 2).coerceIn(0, scroll.maxValue)
        scroll.animateScrollTo(target)
    }
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 2.dp)
            .then(if (wideScreen) Modifier.wrapContentWidth(Alignment.Start) else Modifier)
            .testTag("work_sub_menu"),
        shape = RoundedCornerShape(12.dp),
        color = scheme.surfaceContainerLow
    ) {
        // On wide screens the row takes its content width, so the surface fits around the chips.
        // On narrow screens it fills the width and scrolls.
        val innerRow = if (wideScreen) Modifier else Modifier.fillMaxWidth()
        Row(
            modifier = innerRow.onSizeChanged { viewportW = it.width }
                .horizontalScroll(scroll).padding(horizontal = 10.dp, vertical = 8.dp).selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            items.forEachIndexed { i, t ->
                val on = t.key == selected
                // An Int argument is a percentage, so 50 makes fully rounded pill ends.
                val chipShape = RoundedCornerShape(50)
                Surface(selected = on, onClick = { onSelect(t.key) },
                    modifier = Modifier
                        .onGloballyPositioned { c ->
                            if (i < labelX.size) labelX[i] = (c.parentLayoutCoordinates?.localPositionOf(c, Offset.Zero) ?: Offset.Zero).x.toInt()
                        }
                        .onSizeChanged { if (i < labelW.size) labelW[i] = it.width }
                        .height(27.dp)
                        .semantics(mergeDescendants = false) { role = Role.Tab }
                        .testTag("sub_${t.key}"),
                    shape = chipShape,
                    color = if (on) scheme.primaryContainer else scheme.surfaceContainerLowest,
                    contentColor = if (on) scheme.primary else scheme.onSurface,
                    border = BorderStroke(1.dp, if (on) scheme.primary else scheme.surfaceVariant)
                ) {
                    val tabStyle = MaterialTheme.typography.labelLarge.copy(fontSize = 13.sp, lineHeight = 17.sp)
                    Row(Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Text(t.label, style = tabStyle, fontWeight = if (on) FontWeight.SemiBold else FontWeight.Normal, maxLines = 1)
                        if (t.dot) NewDot(Modifier.padding(start = 5.dp))
                    }
                }
            }
        }
    }
}

/*
 * Supplies pill-shaped Compose controls: a scrollable tab row, a compact action button, a small
 * extended FAB and a modifier that draws a dashed outline. PillTabs stores each pill's measured
 * width and the row's viewport width in state. A launched effect sums those widths with the
 * padding and gaps to scroll the selected pill to the centre. SmallAction uses dashedOutline to
 * mark its disabled look, and SmallFab reads and resets the shared FabScroll.expanded flag to
 * decide whether its label shows. Each control picks container and content colours from the
 * theme's colour scheme according to its selection, variant or enabled flags.
 */
package com.garreto.blood.core.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/**
 * Horizontally scrollable row of pill-shaped tabs. Every pill carries the Tab role; the
 * secondary variant is smaller and outlines its unselected pills.
 */
@Composable
fun PillTabs(
    selected: Int, tabs: List<PillTab>, onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier, secondary: Boolean = false,
    /** Shows a single dot instead of the count. */
    dot: Boolean = false,
) {
    // Centre the selected pill once every pill width is known; the target is clamped to the
    // scroll range, so the edges stop naturally. The first positioning jumps instead of animating.
    val cs = MaterialTheme.colorScheme
    val scroll = rememberScrollState()
    val density = LocalDensity.current
    // These pixel values must match the 16dp horizontal padding and 8dp spacing given to the Row
    // below; if either changes there, the centring offset drifts by the difference.
    val padPx = with(density) { 16.dp.roundToPx() }; val gapPx = with(density) { 8.dp.roundToPx() }
    // One slot per tab, filled by each pill's size callback; keying on tabs.size resets every slot
    // to 0 when the tab count changes, which keeps ready false until all pills are measured again.
    val widths = remember(tabs.size) { mutableStateListOf<Int>(*Array(tabs.size) { 0 }) }
    // first survives recomposition, so only the initial centring jumps and later selection changes
    // animate.
    var viewportW by remember { mutableIntStateOf(0) }; var first by remember { mutableStateOf(true) }
    // ready stays false while any width is still 0, so centring never uses partial measurements;
    // with an empty tab list it never becomes true.
    val ready = viewportW > 0 && widths.isNotEmpty() && widths.all { it > 0 }
    // Keyed also on ready and viewportW, so the effect reruns when measurements arrive or the row
    // is resized, not only on a new selection.
    LaunchedEffect(selected, ready, viewportW) {
        // An out-of-range selection, such as -1, leaves the scroll position untouched.
        if (!ready || selected !in widths.indices) return@LaunchedEffect
        // x ends at the selected pill's left edge in content coordinates: with pills 100 and 80 px
        // wide, padPx 48 and gapPx 24, index 2 gives 48 + 100 + 24 + 80 + 24 = 276.
        var x = padPx; for (i in 0 until selected) x += widths[i] + gapPx
        // Pill centre minus half the viewport: for a 90 px pill in a 400 px viewport, 276 + 45 -
        // 200 = 121. The value is then clamped to 0..maxValue, so pills near either end do not
        // overscroll.
        val target = (x + widths[selected] / 2 - viewportW / 2).coerceIn(0, scroll.maxValue)
        // scrollBy moves the difference at once; animateScrollTo glides to the same target.
        if (first) scroll.scrollBy((target - scroll.value).toFloat()) else scroll.animateScrollTo(target)
        // Cleared only after a scroll has run, so the early returns before measurement keep the
        // jump for the first real positioning.
        first = false
    }
    Row(
        modifier = modifier.fillMaxWidth()
            .onSizeChanged { viewportW = it.width }   // measured before the scroll: the viewport width
            .horizontalScroll(scroll)
            .padding(horizontal = 16.dp, vertical = if (secondary) 4.dp else 8.dp)
            .selectableGroup(), horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        tabs.forEachIndexed { i, tab ->
            val sel = i == selected
            // Selected pills use primary or secondaryContainer by variant; unselected secondary
            // pills are transparent and rely on the outline, unselected primary pills use
            // surfaceContainerHigh.
            val container = if (sel && !secondary) cs.primary
            else if (sel) cs.secondaryContainer
            else if (secondary) Color.Transparent else cs.surfaceContainerHigh
            // Unselected pills of both variants share onSurfaceVariant text.
            val content = if (sel && !secondary) cs.onPrimary
            else if (sel) cs.onSecondaryContainer
            else cs.onSurfaceVariant
            // Each pill writes its width into its own slot; the bounds check skips an index the
            // list has no slot for.
            Surface(selected = sel, onClick = { onSelect(i) }, shape = CircleShape,
                modifier = Modifier
                    .onSizeChanged { s -> if (i < widths.size) widths[i] = s.width }
                    .heightIn(min = if (secondary) 32.dp else 36.dp)
                    .semantics { role = Role.Tab },
                color = container, contentColor = content,
                // The secondary variant keeps a 1dp outline on unselected pills.
                border = if (secondary && !sel) BorderStroke(1.dp, cs.outlineVariant) else null,
            ) {
                Row(Modifier.padding(horizontal = if (secondary) 12.dp else 14.dp, vertical = if (secondary) 6.dp else 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The selected tab shows its selectedIcon when it has one.
                    val shownIcon = (if (sel) tab.selectedIcon else null) ?: tab.icon
                    if (shownIcon != null) AppIcon(shownIcon, null,
                        Modifier.size(if (secondary) 16.dp else 18.dp))
                    Text(tab.label, style = if (secondary) MaterialTheme.typography.labelMedium else MaterialTheme.typography.labelLarge,
                        fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Medium, maxLines = 1,
                        overflow = TextOverflow.Ellipsis)
                    // With dot set, any positive count becomes an 8dp error-coloured dot with a
                    // spoken description and a test tag; otherwise a positive count shows as a
                    // numeric badge, and zero or negative counts show nothing.
                    if (tab.count > 0 && dot) {
                        val unseen = tr("Unseen", "\u09a6\u09c7\u0996\u09be \u09ac\u09be\u0995\u09bf")
                        Surface(shape = CircleShape, color = cs.error,
                            modifier = Modifier.size(8.dp).semantics { contentDescription = unseen }
                                .testTag("new_dot")) {}
                    } else if (tab.count > 0)
                        // On a selected primary pill the badge inverts the pill colours so it
                        // stays visible on the primary fill.
                        Surface(shape = CircleShape, color = if (sel && !secondary) cs.onPrimary else cs.primary) {
                            Text(num(tab.count), Modifier.padding(horizontal = 6.dp, vertical = 1.dp),
                                color = if (sel && !secondary) cs.primary else cs.onPrimary,
                                style = MaterialTheme.typography.labelSmall)
                        }
                }
            }
        }
    }
}

/**
 * Small pill-shaped action. A `primary` action uses the primary colours; when not `enabled` it is
 * transparent with a dashed outline; while `busy` it shows a spinner and does not accept clicks.
 */
@Composable
fun SmallAction(
    text: String, icon: Int?, onClick: () -> Unit, modifier: Modifier = Modifier,
    primary: Boolean = false, enabled: Boolean = true, busy: Boolean = false,
) {
    val shape = CircleShape
    val cs = MaterialTheme.colorScheme
    val bg = if (primary) cs.primary else cs.secondaryContainer
    val fg = if (primary) cs.onPrimary else cs.onSecondaryContainer
    // Being busy keeps the enabled colours but blocks clicks, while disabled also changes the
    // look.
    val tappable = enabled && !busy
    // A disabled action loses its fill and its content switches to onSurfaceVariant.
    val shown = if (enabled) bg else Color.Transparent
    Surface(onClick = onClick, modifier = modifier.heightIn(min = 32.dp)
        .semantics { role = Role.Button },
        enabled = tappable,
        shape = shape,
        color = shown,
        contentColor = if (enabled) fg else cs.onSurfaceVariant) {
        // The outline is applied before the padding, so the dashes trace the Row's full size,
        // which the Surface stretches to at least its 32dp minimum height.
        Row(Modifier.then(if (enabled) Modifier else Modifier.dashedOutline(shape, cs.outline))
            .padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically) {
            // The spinner takes the icon's place while busy; the label stays visible.
            if (busy) CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp, color = fg)
            else icon?.let { AppIcon(it, null, Modifier.size(16.dp)) }
            Text(text, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * Small extended FAB: icon plus a label that collapses while [FabScroll] reports a collapsed state.
 * With `followScroll = false` it always stays expanded.
 */
@Composable
fun SmallFab(
    text: String, icon: Int, onClick: () -> Unit, modifier: Modifier = Modifier,
    followScroll: Boolean = true,
) {
    val cs = MaterialTheme.colorScheme
    // Reads the shared flag on every recomposition, so a change elsewhere collapses or expands
    // every following FAB.
    val expanded = !followScroll || FabScroll.expanded.value
    // A newly shown page starts at its top, so the FAB starts expanded.
    DisposableEffect(Unit) { FabScroll.expanded.value = true; onDispose {} }
    val shape = RoundedCornerShape(12.dp)
    // animateContentSize smooths the width change as the label appears or disappears.
    Surface(
        onClick = onClick,
        modifier = modifier.heightIn(min = 48.dp)
            .animateContentSize()
            .semantics { role = Role.Button },
        shape = shape, color = cs.primary, contentColor = cs.onPrimary, shadowElevation = 4.dp,
    ) {
        // The end padding drops to 12dp when collapsed, matching the start padding so the lone
        // icon sits centred.
        Row(Modifier.padding(start = 12.dp, top = 10.dp, end = if (expanded) 16.dp else 12.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // When collapsed, the icon carries the label for accessibility.
            AppIcon(icon, if (expanded) null else text, Modifier.size(20.dp))
            // The label grows and shrinks at its trailing edge, so the icon stays in place.
            AnimatedVisibility(expanded,
                enter = expandHorizontally(expandFrom = Alignment.End) + fadeIn(),
                exit = shrinkHorizontally(shrinkTowards = Alignment.End) + fadeOut()) {
                Text(text, Modifier.padding(start = 6.dp), style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold, maxLines = 1)
            }
        }
    }
}

/** Draws a dashed outline of [shape] over the content, inset by half the stroke width. */
fun Modifier.dashedOutline(shape: Shape, color: Color, width: Dp = 1.dp): Modifier = drawWithContent {
    // Content is drawn first, so the outline paints on top of it.
    drawContent()
    val strokePx = width.toPx()
    // Shrinking by one stroke and shifting by half keeps the whole stroke inside the bounds: a 2
    // px stroke on a 100×40 px box outlines 98×38 from (1,1), so its outer edge reaches exactly 0
    // and 100.
    val outlineSize = Size(size.width - strokePx, size.height - strokePx)
    val half = strokePx / 2
    translate(half, half) {
        // The outline is rebuilt on every draw from the current layout direction and density.
        val outline = shape.createOutline(outlineSize, layoutDirection, this)
        // Dashes are 4dp on and 3dp off, starting at phase 0.
        drawOutline(outline, color, style = Stroke(width = strokePx,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 3.dp.toPx()), 0f)))
    }
}

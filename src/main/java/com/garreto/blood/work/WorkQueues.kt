/*
 * Provides shared Compose building blocks for the work screens and a few string helpers for routes
 * and digits. The tab strip splits its tabs into rows, draws each tab as a selectable Surface and
 * marks tabs that have a count with the unseen dot. A private layout modifier sizes the padding of
 * secondary tabs. The action row keeps its expanded state in saveable state keyed by the caller.
 * Route helpers take the text after `orders:` and pass it to WorkQueue, and digit helpers map
 * Bengali digits to ASCII before phone text is shown.
 */
package com.garreto.blood.work

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.PillTab
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.WidthClass
import com.garreto.blood.core.ui.widthClass

/**
 * Fixed pill tabs with no horizontal scroll. More than four tabs on a compact screen wrap
 * into rows of three.
 */
@Composable
fun FixedTabs(
    selected: Int,
    tabs: List<PillTab>,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    /**
     * Chrome shape. `false` (default): filled icon+label pills in centred rows. `true`: smaller,
     * outlined tabs in start-aligned rows, without icons.
     */
    secondary: Boolean = false,
) {
    // Colours are read once here and captured by the tab lambda below, so every tab uses the same
    // scheme.
    val cs = MaterialTheme.colorScheme
    // Wrapping needs both conditions: five tabs on a compact screen wrap, while four tabs, or five
    // on a wider screen, stay in one row.
    val wrap = tabs.size > 4 && widthClass() == WidthClass.COMPACT
    // Five wrapping tabs give rows of 3 and 2. The floor of 1 keeps `chunked` from getting 0 when
    // the list is empty, which would throw.
    val perRow = if (wrap) 3 else tabs.size.coerceAtLeast(1)
    // The lambda has a RowScope receiver so `weight` is available. With `fill = !secondary`,
    // primary tabs take equal full shares, while secondary tabs may stay narrower than their
    // share.
    val tab: @Composable RowScope.(Int, PillTab) -> Unit = { i, t ->
        val on = i == selected
        val bar = on && !secondary
        val bg = if (bar) cs.primary else if (on) cs.secondaryContainer else if (secondary) Color.Transparent else cs.surfaceContainerHigh
        val fg = if (bar) cs.onPrimary else if (on) cs.onSecondaryContainer else cs.onSurfaceVariant
        Surface(
            selected = on,
            onClick = { onSelect(i) },
            modifier = Modifier.weight(1f, fill = !secondary).heightIn(min = if (secondary) 36.dp else 48.dp)
                .semantics { role = Role.Tab }.testTag("tab_$i"),
            shape = RoundedCornerShape(if (secondary) 6.dp else 10.dp),
            color = bg, contentColor = fg,
            border = if (secondary && !on) BorderStroke(1.dp, cs.outlineVariant) else null,
        ) {
            // Secondary tabs use sidePadding, with 12dp at the edge and 6dp at least. Primary tabs
            // use a fixed 6dp on each side.
            Row(
                ((if (secondary) Modifier.sidePadding(12.dp, 6.dp) else Modifier.padding(horizontal = 6.dp))).padding(vertical = if (secondary) 8.dp else 6.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A selected tab without a selectedIcon falls back to its normal icon.
                val icon = (if (on) t.selectedIcon ?: t.icon else t.icon)
                // Icons only on primary tabs, and only when there are at most three of them.
                if (icon != null && !secondary && tabs.size <= 3) {
                    AppIcon(icon, null, Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                }
                // Allowing two lines lets long labels in narrow weighted tabs wrap instead of
                // being cut off.
                Text(
                    t.label,
                    style = if (secondary) MaterialTheme.typography.labelMedium
                        else MaterialTheme.typography.titleSmall,
                    fontWeight = if (on) FontWeight.Bold else FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                )
                // The count only switches the dot on or off, and the number itself is not drawn.
                // High contrast is asked for only on the filled primary bar, whose colour would
                // otherwise surround the dot.
                if (t.count > 0) {
                    NewDot(Modifier.padding(start = 6.dp), highContrast = on && !secondary)
                }
            }
        }
    }
    // `selectableGroup` together with each tab's Role.Tab lets accessibility services announce the
    // tabs as one set.
    Column(
        modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = if (secondary) 2.dp else 6.dp)
            .selectableGroup(),
        verticalArrangement = Arrangement.spacedBy(if (secondary) 6.dp else 8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // `withIndex` runs before `chunked`, so `i` stays the position in `tabs` across rows. For
        // example, the first tab of the second row is 3, which matches `selected`, `onSelect` and
        // the `tab_$i` tag.
        for (row in tabs.withIndex().chunked(perRow)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    8.dp,
                    if (secondary) Alignment.Start else Alignment.CenterHorizontally,
                ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                for ((i, t) in row) {
                    tab(i, t)
                }
            }
        }
    }
}

/** Primary workbench action: one clear button that disables itself while busy. */
@Composable
fun PrimaryAction(
    text: String,
    icon: Int?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    busy: Boolean = false,
    enabled: Boolean = true,
) {
    // Busy overrides enabled, so repeated clicks are refused while work is running. `busy` is also
    // passed on to ButtonContent.
    Button(onClick, modifier.heightIn(min = 48.dp), enabled && !busy) {
        ButtonContent(busy, text, icon)
    }
}

/**
 * Two-level action grouping: keeps the primary actions visible and tucks the rest behind a
 * "More" toggle. Renders nothing when neither group is shown.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ActionRow(
    modifier: Modifier = Modifier,
    key: String = "",
    hasPrimary: Boolean = true,
    hasMore: Boolean = true,
    primary: @Composable () -> Unit = {},
    more: @Composable () -> Unit = {},
) {
    // This returns before `rememberSaveable`, so no expanded state is kept while both groups are
    // hidden.
    if (!hasPrimary && !hasMore) return
    // Using `key` as an input resets the toggle to closed when the key changes. Callers that keep
    // the default empty key therefore do not get a reset.
    var open by rememberSaveable(key) { mutableStateOf(false) }
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted slot takes the spare width, which pushes the More button to the end of
            // the row.
            Row(Modifier.weight(1f)) {
                if (hasPrimary) primary()
            }
            if (hasMore) {
                // The button flips `open`, and the icon and label below follow it.
                TextButton({ open = !open }, Modifier.heightIn(min = 48.dp).testTag("more_actions")) {
                    AppIcon(
                        if (open) R.drawable.ic_expand_more_round else R.drawable.ic_more_vert,
                        null,
                        Modifier.size(18.dp),
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(if (open) QueueText.less() else QueueText.more())
                }
            }
        }
        // `hasMore` is checked again because `open` can stay true after the caller hides the More
        // group. The panel then hides without losing the saved value.
        if (open && hasMore) {
            FlowRow(
                Modifier.fillMaxWidth().testTag("more_actions_open"),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                more()
            }
        }
    }
}

/** Small dot marking unseen items. */
@Composable
fun NewDot(modifier: Modifier = Modifier, highContrast: Boolean = false) {
    val cs = MaterialTheme.colorScheme
    // `desc` becomes the dot's content description, since the dot itself has no text.
    val desc = tr("Unseen", "\u09a6\u09c7\u0996\u09be \u09ac\u09be\u0995\u09bf")
    // The 1.5dp border in onPrimary sets the error-coloured dot apart from a primary-coloured
    // background.
    Surface(
        modifier = modifier.size(8.dp).semantics { contentDescription = desc }.testTag("new_dot"),
        shape = CircleShape,
        color = cs.error,
        border = if (highContrast) BorderStroke(1.5.dp, cs.onPrimary) else null,
    ) {}
}

/** One-line empty state. */
@Composable
fun OneLineEmpty(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier.fillMaxWidth().padding(vertical = 14.dp).testTag("empty_line"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Horizontal padding on both sides: half of the width left over by the content's intrinsic
 * width, clamped between [min] and [edge]; just [edge] when the width is unbounded.
 */
private fun Modifier.sidePadding(edge: Dp, min: Dp): Modifier = layout { measurable, constraints ->
    val e = edge.roundToPx()
    // `coerceIn` below throws when `min` rounds to more pixels than `edge`, so `min` must not
    // exceed `edge`.
    val lo = min.roundToPx()
    // For a 200px bound and 150px content, spare is 25, which clamps to 12 with edge 12 and min 6.
    // For content of 190px or wider the spare is 5 or below zero, which clamps to 6.
    val hPad = if (constraints.hasBoundedWidth) {
        val spare = (constraints.maxWidth - measurable.maxIntrinsicWidth(constraints.maxHeight)) / 2
        spare.coerceIn(lo, e)
    } else e
    // The child is measured with both width bounds shrunk by the two paddings, so the padding
    // never adds to the width it is given.
    val inner = measurable.measure(constraints.offset(horizontal = -2 * hPad))
    // The reported width adds the padding back, and the child is placed `hPad` in from the start.
    layout(inner.width + 2 * hPad, inner.height) { inner.place(hPad, 0) }
}

/** Exposes the test tags below this node as resource ids. */
fun Modifier.testTagsAsIds(): Modifier = semantics { testTagsAsResourceId = true }

/** Queue segment of an `orders:` route; "new" when there is none. */
fun WorkNav.seg(route: String?): String {
    // The empty fallback in `substringAfter` makes a route without `orders:` act like a null
    // route. Only the text after the first `orders:` is kept, so "orders: x " gives "x".
    val rest = route?.substringAfter("orders:", "")?.trim() ?: ""
    if (rest.isBlank()) return "new"
    return WorkQueue.of(rest)
}

/** Lab segment of an `orders:` route; "new" when there is none. */
fun WorkNav.labSeg(route: String?): String {
    // This parses the route the same way as `seg`, and the rest goes to `labOf` instead.
    val rest = route?.substringAfter("orders:", "")?.trim() ?: ""
    if (rest.isBlank()) return "new"
    return WorkQueue.labOf(rest)
}

/** Replaces Bengali digits with ASCII digits. */
fun latinDigits(s: String): String =
    s.map { if (it in '\u09E6'..'\u09EF') it - ('\u09E6' - '0') else it }.joinToString("")

/** [latinDigits] in the receiver form that its callers also use. */
@JvmName("latinDigitsOf")
fun String.latinDigits(): String = latinDigits(this)

fun phoneText(p: String): String = latinDigits(p)

/** [phoneText] in the receiver form that its callers also use. */
@JvmName("phoneTextOf")
fun String.phoneText(): String = phoneText(this)

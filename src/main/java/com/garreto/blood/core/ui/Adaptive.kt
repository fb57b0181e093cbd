/*
 * Lays out adaptive list/detail screens in Compose from the screen width in dp, which Adaptive
 * turns into a width class, a navigation mode and a list pane width. DetailPaneScope provides a
 * shared DetailPaneHost only on expanded widths. DetailPaneSlot counts itself in the host's slots
 * while mounted and renders the host's top entry. DetailDialog puts its content into the host only
 * while at least one slot is counted, and otherwise falls back to a full-screen dialog, so a slot
 * must be mounted before details route into the pane. QueueCards, SplitPanes and SideNav build
 * lists, splits and rail or drawer navigation from PaneRow, RailItem and DrawerItem.
 */
package com.garreto.blood.core.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.home.NavItem

/**
 * Two-pane primitives: a list/detail split whose detail pane is fed through [DetailPaneHost]
 * ([DetailPaneScope], [DetailPaneSlot], [DetailDialog]), the chat inbox split, the side navigation
 * and the width classification helpers.
 */

val LocalDetailPane = compositionLocalOf<DetailPaneHost?> { null }
/**
 * Defaults to false and is set to true only inside DetailPaneSlot's box, so anything composed
 * there can tell it is rendering in the pane rather than in a dialog.
 */
val LocalInDetailPane = staticCompositionLocalOf { false }

/**
 * Provides a [DetailPaneHost] to [content] on two-pane widths; below that no host is provided and
 * [DetailDialog] renders as a dialog.
 */
@Composable
fun DetailPaneScope(content: @Composable () -> Unit) {
    // The host is remembered outside the width check, so the same instance survives rotation or
    // resizing. Crossing 840dp only swaps the local between this host and null, which sends
    // DetailDialog to its other branches.
    val host = remember { DetailPaneHost() }
    CompositionLocalProvider(
        LocalDetailPane provides (if (isTwoPane()) host else null),
    ) { content() }
}

/**
 * Renders the top entry of the enclosing [DetailPaneHost], or [empty] when nothing is selected.
 * Without a host it just shows [empty].
 */
@Composable
fun DetailPaneSlot(modifier: Modifier = Modifier, empty: @Composable () -> Unit) {
    // With no host, the empty content is shown in the modifier's box and nothing is registered, so
    // DetailDialog never sees a slot.
    val host = LocalDetailPane.current
    if (host == null) { Box(modifier) { empty() }; return }
    // Register this slot so DetailDialog routes into it while it is mounted.
    DisposableEffect(host) {
        // A counter rather than a flag: two mounted slots give 2, and DetailDialog routes into the
        // host while any slot remains.
        host.slots += 1
        onDispose {
            host.slots -= 1
        }
    }
    // The back handler is enabled only when the top entry asked for backCloses. It then calls that
    // entry's dismiss, which forwards to the dialog's latest onDismissRequest.
    val top = host.top()
    val beCustom = top != null && top.backCloses
    BackHandler(beCustom) { top?.dismiss?.invoke() }
    Box(modifier) {
        CompositionLocalProvider(LocalInDetailPane provides true) {
            if (top != null) {
                // Keying on the entry's token means switching to a different DetailDialog drops
                // the remembered state of the previous content instead of reusing it.
                key(top.token) { top.content() }
            } else {
                empty()
            }
        }
    }
}

/**
 * Detail shown in the enclosing [DetailPaneSlot] when one is mounted, otherwise as a
 * [FullScreenDialog].
 */
@Composable
fun DetailDialog(
    onDismissRequest: () -> Unit,
    forDialog: Boolean = true,
    backCloses: Boolean = false,
    content: @Composable () -> Unit,
) {
    val host = LocalDetailPane.current
    // A fresh identity object per DetailDialog instance, used both as the entry's token in the
    // host and as the key to remove it.
    val dismissal = remember { Any() }
    // Mirrors the host's auto flag so that losing the pane dismisses the detail once.
    val wasHosting = remember { booleanArrayOf(false) }
    // The entry is put once, so its lambdas read these updated states to call the newest content
    // and dismiss callback without re-registering on every recomposition.
    val renderContent by rememberUpdatedState(content)
    val liveDismiss by rememberUpdatedState(onDismissRequest)
    if (host != null && host.slots > 0) {
        val auto = host.auto
        // After each applied composition, the host's auto flag is copied into a plain array, and
        // writing it triggers no recomposition. If auto was false when the pane goes away, the
        // code falls through to FullScreenDialog instead of dismissing.
        SideEffect { wasHosting[0] = auto }
        // Keyed on host and backCloses only, so a change of backCloses removes and re-puts the
        // entry, while content changes flow through renderContent.
        DisposableEffect(host, backCloses) {
            host.put(DetailPaneHost.Entry(
                token = dismissal,
                content = { renderContent() },
                backCloses = backCloses,
                dismiss = { liveDismiss() },
            ))
            onDispose {
                // Runs when the dialog leaves composition, when its keys change, or when slots
                // drop to zero or the host becomes null, so the entry never outlives the branch
                // that put it.
                host.remove(dismissal)
            }
        }
    } else if (wasHosting[0]) {
        // Pane is gone: close the detail once.
        LaunchedEffect(Unit) {
            // The flag is cleared before dismissing, so a later composition that still reaches
            // this point takes the FullScreenDialog branch rather than dismissing again.
            wasHosting[0] = false
            liveDismiss()
        }
    } else {
        // Used when there is no host (below 840dp) or no slot is currently counted.
        FullScreenDialog(onDismissRequest, forDialog, content)
    }
}

/** Scrolls its content into view once, then reports it through [onDone]. */
@Composable
private fun BroughtIntoView(done: Boolean, onDone: () -> Unit, content: @Composable () -> Unit) {
    // The requester is attached to the wrapping box, so bringIntoView scrolls the nearest
    // scrollable parent to show the whole card.
    val requester = remember { BringIntoViewRequester() }
    Box(Modifier.bringIntoViewRequester(requester)) { content() }
    // Once done is true, the effect leaves composition and is not relaunched. While it stays
    // false, LaunchedEffect(Unit) runs only once, when the card first enters composition.
    if (!done) {
        LaunchedEffect(Unit) {
            requester.bringIntoView()
            onDone()
        }
    }
}

/**
 * A list of cards. On a single pane every card is shown in order and the card for [selectedKey] is
 * scrolled into view once; on two panes the list shows [PaneRow]s and the selected card is shown
 * beside it, below [detailHeader].
 */
@Composable
fun <T> QueueCards(
    items: List<T>,
    keyOf: (T) -> String,
    title: (T) -> String,
    sub: (T) -> String,
    detailHeader: (@Composable () -> Unit)? = null,
    selectedKey: String? = null,
    card: @Composable (T) -> Unit,
) {
    // Single pane shows every card in order. Only the card whose key matches selectedKey is
    // wrapped to be scrolled into view.
    if (!isTwoPane()) {
        // Reset whenever selectedKey changes, so a new selection scrolls once more. Scrolling to
        // the same key is not repeated on recomposition.
        var scrolled by remember(selectedKey) { mutableStateOf(false) }
        for (t in items) {
            if (selectedKey != null && keyOf(t) == selectedKey) {
                BroughtIntoView(scrolled, { scrolled = true }) { card(t) }
            } else {
                card(t)
            }
        }
        return
    }
    // Starts at selectedKey and is reset when it changes. Tapping a row overrides it locally until
    // the next change of selectedKey.
    var picked by remember(selectedKey) { mutableStateOf(selectedKey) }
    // Falls back to the first item when picked is null or matches nothing. With keys a, b, c and
    // picked "x", card a is shown and row a is highlighted. An empty list shows no card.
    val shown = items.firstOrNull { keyOf(it) == picked } ?: items.firstOrNull()
    Row(Modifier.fillMaxWidth().testTag("queue_split"), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // The 32dp is taken off the list pane width, so the list column is 328dp below 1200dp and
        // 368dp at or above it.
        Column(Modifier.width(listPaneWidth() - 32.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            for (t in items) {
                val rowKey = keyOf(t)
                val rowTitle = title(t)
                val rowSub = sub(t)
                val isSelected = shown != null && keyOf(shown) == rowKey
                PaneRow(rowTitle, rowSub, isSelected, { picked = rowKey })
            }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            detailHeader?.invoke()
            if (shown != null) {
                // Keyed by the item's key, so card state is not carried over when another row is
                // picked.
                key(keyOf(shown)) { card(shown) }
            }
        }
    }
}

/**
 * A single-line list row that can be selected. When selected it gets the secondary container
 * color, a primary border and the test tag pane_row_selected.
 */
@Composable
fun PaneRow(
    title: String,
    sub: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    trailing: (@Composable () -> Unit)? = null,
) {
    val cs = MaterialTheme.colorScheme
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().heightIn(min = 56.dp)
            .testTag(if (selected) "pane_row_selected" else "pane_row"),
        shape = RoundedCornerShape(12.dp),
        color = if (selected) cs.secondaryContainer else cs.surfaceContainerLow,
        border = if (selected) BorderStroke(1.5.dp, cs.primary) else null,
    ) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    title,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall,
                )
                // A blank subtitle is left out entirely, so the row shows only the title and still
                // keeps its 56dp minimum height.
                if (!sub.isBlank()) {
                    Text(
                        sub,
                        color = cs.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            if (trailing != null) {
                Spacer(Modifier.width(8.dp))
                trailing()
            }
        }
    }
}

/**
 * A centred icon and message for an empty pane. The icon value is passed straight to AppIcon,
 * tinted at 60% alpha.
 */
@Composable
fun PanePlaceholder(icon: Int, text: String, modifier: Modifier = Modifier) {
    val scheme = MaterialTheme.colorScheme
    Column(
        modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 48.dp).testTag("pane_placeholder"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppIcon(icon, null, Modifier.size(40.dp), scheme.onSurfaceVariant.copy(alpha = 0.6f))
        Text(
            text,
            color = scheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * A rail entry selectable with the Tab role. When selected, it shows item.selectedIcon in a
 * 56×32dp pill, and its label may wrap to two lines before ellipsizing.
 */
@Composable
internal fun RailItem(item: NavItem, selected: Boolean, tag: String, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val tint = if (selected) scheme.primary else scheme.onSurfaceVariant
    Column(
        Modifier.fillMaxWidth().heightIn(min = 64.dp)
            .selectable(selected = selected, enabled = true, role = Role.Tab, onClick = onClick)
            .padding(vertical = 6.dp).testTag(tag),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.width(56.dp).height(32.dp).clip(RoundedCornerShape(16.dp))
                .background(if (selected) scheme.secondaryContainer else Color.Transparent),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(if (selected) item.selectedIcon else item.icon, null, Modifier.size(24.dp), tint)
        }
        Spacer(Modifier.height(4.dp))
        Text(
            item.label,
            Modifier.padding(horizontal = 4.dp),
            color = tint,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * A drawer row. Nested rows are indented 20dp, are 48dp rather than 52dp tall, and use a 20dp icon
 * with medium body text.
 */
@Composable
internal fun DrawerItem(
    label: String,
    icon: Int,
    selected: Boolean,
    tag: String,
    nested: Boolean = false,
    onClick: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val tint = if (selected) scheme.onSecondaryContainer else scheme.onSurfaceVariant
    Row(
        Modifier.fillMaxWidth().padding(start = if (nested) 20.dp else 0.dp)
            .heightIn(min = if (nested) 48.dp else 52.dp)
            .clip(RoundedCornerShape(26.dp))
            .background(if (selected) scheme.secondaryContainer else Color.Transparent)
            .selectable(selected = selected, enabled = true, role = Role.Tab, onClick = onClick)
            .padding(horizontal = 16.dp)
            .testTag(tag),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(icon, null, Modifier.size(if (nested) 20.dp else 24.dp), if (selected) scheme.primary else tint)
        Spacer(Modifier.width(14.dp))
        Text(
            label,
            color = if (selected) scheme.onSurface else tint,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = if (nested) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.bodyLarge,
        )
    }
}

/** Side navigation for wider screens: a rail or a drawer with the work sub-items. */
@Composable
fun SideNav(
    mode: NavMode,
    items: List<NavItem>,
    selected: Int,
    onTabChange: (Int) -> Unit,
    workItems: List<WorkSubItem> = emptyList(),
    workSelected: String? = null,
    onWorkSelect: (String) -> Unit = {},
) {
    val scheme = MaterialTheme.colorScheme
    Surface(Modifier.fillMaxHeight(), color = scheme.surface) {
        Column(Modifier.fillMaxHeight().verticalScroll(rememberScrollState())) {
            // Only RAIL shows just the main items. Any other mode, BAR included, takes the drawer
            // branch, which also lists workItems.
            if (mode == NavMode.RAIL) {
                items.forEachIndexed { index, item ->
                    RailItem(item, index == selected, "side_nav_item_$index") { onTabChange(index) }
                }
            } else {
                items.forEachIndexed { index, item ->
                    val isSelected = index == selected
                    DrawerItem(
                        item.label,
                        if (isSelected) item.selectedIcon else item.icon,
                        isSelected,
                        "side_nav_item_$index",
                    ) { onTabChange(index) }
                }
                // Work rows are selected by key equality with workSelected, so a null workSelected
                // highlights none. Each row's test tag embeds its key.
                workItems.forEach { sub ->
                    DrawerItem(sub.label, sub.icon, sub.key == workSelected, "side_nav_work_${sub.key}", nested = true) {
                        onWorkSelect(sub.key)
                    }
                }
            }
        }
    }
}

@Composable
fun SplitList(content: @Composable ColumnScope.() -> Unit) {
    // The bottom padding is applied inside the scroll, so the last rows can scroll clear of the
    // pane's edge.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
        content()
    }
}

/**
 * Fixed-width list, a thin divider, then a DetailPaneSlot that takes the rest of the width. The
 * detail lambda is the slot's empty content, shown whenever the host has no entry or no host
 * exists.
 */
@Composable
fun SplitPanes(
    list: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    detailPadding: Dp = 16.dp,
    detail: @Composable ColumnScope.() -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Row(modifier.fillMaxSize().testTag("split")) {
        Box(Modifier.width(listPaneWidth()).fillMaxHeight().testTag("split_list")) { list() }
        VerticalDivider(thickness = 0.5.dp, color = scheme.outlineVariant)
        DetailPaneSlot(Modifier.weight(1f).fillMaxHeight().testTag("split_detail")) {
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(detailPadding),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                detail()
            }
        }
    }
}

/**
 * True only at 840dp or wider, which is also when DetailPaneScope provides a host.
 */
@Composable
fun isTwoPane(): Boolean = widthClass() == WidthClass.EXPANDED

/**
 * True at 600dp or wider, covering both MEDIUM and EXPANDED.
 */
@Composable
fun isWide(): Boolean = widthClass() != WidthClass.COMPACT

@Composable
fun listPaneWidth(): Dp = Adaptive.listPaneOf(LocalConfiguration.current.screenWidthDp)

@Composable
fun navMode(): NavMode = Adaptive.navOf(LocalConfiguration.current.screenWidthDp)

@Composable
fun widthClass(): WidthClass = Adaptive.widthOf(LocalConfiguration.current.screenWidthDp)

/** Caps the width at [Adaptive.READABLE] on wide screens, centred unless [centered] is false. */
@Composable
fun Modifier.readableWidth(centered: Boolean = true): Modifier =
    if (isWide()) {
        // wrapContentWidth lets the inner width be narrower than the parent and aligns it. The cap
        // then limits it to 720dp, and the last fillMaxWidth fills up to that cap. On a 1000dp
        // screen that gives a 720dp column centred with 140dp on each side. Below 600dp the
        // modifier is returned unchanged.
        fillMaxWidth()
            .wrapContentWidth(if (centered) Alignment.CenterHorizontally else Alignment.Start)
            .widthIn(max = Adaptive.READABLE)
            .fillMaxWidth()
    } else {
        this
    }

// Window-size breakpoints, in dp. Only width is read.
object Adaptive {
    /**
     * Lower bounds, each inclusive: 600 starts MEDIUM and the rail, 840 starts EXPANDED and two
     * panes, and 1200 starts the drawer and the wider list pane.
     */
    const val MEDIUM_DP = 600
    const val EXPANDED_DP = 840
    const val DRAWER_DP = 1200
    // Width of a readable text column.
    val READABLE: Dp = 720.dp

    /**
     * Thresholds are inclusive: 599 gives COMPACT, 600 MEDIUM, 840 EXPANDED.
     */
    fun widthOf(w: Int): WidthClass {
        if (w >= EXPANDED_DP) {
            return WidthClass.EXPANDED
        }
        return if (w >= MEDIUM_DP) WidthClass.MEDIUM else WidthClass.COMPACT
    }

    /**
     * 599 gives BAR, 600 through 1199 give RAIL, and 1200 or more gives DRAWER.
     */
    fun navOf(w: Int): NavMode {
        if (w >= DRAWER_DP) {
            return NavMode.DRAWER
        }
        return if (w >= MEDIUM_DP) NavMode.RAIL else NavMode.BAR
    }

    /**
     * Shares the drawer threshold: 1199dp gives 360dp and 1200dp gives 400dp.
     */
    fun listPaneOf(w: Int): Dp = if (w >= DRAWER_DP) 400.dp else 360.dp
}

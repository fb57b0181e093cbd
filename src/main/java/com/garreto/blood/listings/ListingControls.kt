package com.garreto.blood.listings

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.ui.AppIcon

/** Horizontal gutter of the listing rows. */
val LISTING_GUTTER = 16.dp

/**
 * The action-bar band shared by listing hosts: a search field beside a
 * Filter button (a tune-icon button with an active-filter count badge), and a
 * row of active filter chips beneath. The Clear chip hands every active
 * filter back to [onClear].
 */
@Composable
fun ListingControls(
    type: ListingType,
    query: String,
    onQuery: (String) -> Unit,
    active: List<ActiveFilter>,
    onFilter: () -> Unit,
    onClear: (() -> Unit)? = null,
) {
    Column(
        Modifier.fillMaxWidth().padding(top = 4.dp),
        // Explicit start alignment so every row begins at the same left edge.
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = LISTING_GUTTER),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the search field all the width the Filter button leaves over.
            ListingSearchField(query, onQuery, ListingText.searchHint(type), Modifier.weight(1f))
            // The badge count is the number of active chips.
            ListingFilterButton(active.size, onFilter)
        }
        // Active filter chips below the search/filter row; each removes its own
        // filter.
        if (active.isNotEmpty()) {
            val scroll = rememberScrollState()
            // edgeFade comes before horizontalScroll so the fade stays pinned to the visible
            // edges; the gutter padding comes after it, so the gutter scrolls with the chips.
            Row(
                Modifier
                    .fillMaxWidth()
                    .edgeFade(scroll)
                    .horizontalScroll(scroll)
                    .padding(horizontal = LISTING_GUTTER)
                    .testTag("listing_active"),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping anywhere on a chip, not just its ×, removes that filter.
                for (a in active) InputChip(
                    selected = false, onClick = a.onRemove,
                    label = {
                        Text(a.label, modifier = Modifier.widthIn(max = 220.dp),
                            overflow = TextOverflow.Ellipsis, maxLines = 1)
                    },
                    trailingIcon = { AppIcon(R.drawable.ic_close, null, Modifier.size(18.dp)) },
                    modifier = a.tag?.let { Modifier.testTag(it) } ?: Modifier,
                )
                // Only offered when more than one filter is set (a single chip
                // clears itself via its own ×).
                if (active.size > 1 && onClear != null) FilterChip(
                    selected = false,
                    onClick = onClear, label = { Text(ListingText.clear()) },
                    modifier = Modifier.testTag("listing_clear"),
                )
            }
        }
    }
}

/** The Filter button: a tune icon with a numeric badge showing how many
 * filters are active (hidden at 0). */
@Composable
fun ListingFilterButton(count: Int, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    // Only a positive count styles the button as active and shows the badge; 0 or less hides it.
    val active = count > 0
    Surface(
        onClick = onClick,
        modifier = Modifier.heightIn(min = 48.dp).testTag("listing_filter"),
        shape = RoundedCornerShape(14.dp),
        color = if (active) scheme.secondaryContainer else scheme.surfaceContainerHigh,
        contentColor = if (active) scheme.onSecondaryContainer else scheme.onSurface,
    ) {
        Row(
            Modifier.padding(start = 12.dp, end = 14.dp).heightIn(min = 48.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(R.drawable.ic_tune, null, Modifier.size(20.dp),
                if (active) scheme.onSecondaryContainer else scheme.primary)
            Spacer(Modifier.width(6.dp))
            Text(ListingText.filter(), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold,
                maxLines = 1)
            if (active) {
                Spacer(Modifier.width(6.dp))
                // The 20dp minimums with a circle clip keep a single digit round, while wider
                // counts stretch into a pill.
                Box(
                    Modifier.heightIn(min = 20.dp).widthIn(min = 20.dp).clip(CircleShape)
                        .background(scheme.primary).padding(horizontal = 6.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(num(count), color = scheme.onPrimary,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.testTag("listing_filter_count"))
                }
            }
        }
    }
}

/** Shared search field: a leading search glyph, the query, and a trailing clear
 * affordance that resets the query. */
@Composable
fun ListingSearchField(
    value: String, onChange: (String) -> Unit, hint: String,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    // The editable area takes the leftover width and the trailing clear button
    // sits in its own cell.
    Surface(
        modifier = modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("listing_search_box"),
        shape = RoundedCornerShape(14.dp),
        color = scheme.surfaceContainerHigh,
    ) {
        Row(
            Modifier.padding(start = 14.dp, end = 4.dp).heightIn(min = 48.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(R.drawable.ic_search, null, Modifier.size(20.dp), scheme.onSurfaceVariant)
            Spacer(Modifier.width(10.dp))
            Box(Modifier.weight(1f).padding(vertical = 11.dp)) {
                // The hint is layered under the text field in the same Box and is shown only while
                // the query is empty.
                if (value.isEmpty()) Text(hint, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis, maxLines = 1)
                // Input is capped at 60 characters.
                BasicTextField(value = value, onValueChange = { onChange(it.take(60)) },
                    modifier = Modifier.fillMaxWidth().testTag("listing_search"),
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodyMedium.copy(color = scheme.onSurface),
                    cursorBrush = SolidColor(scheme.primary))
            }
            // A small spacer stands in for the clear button while the field is empty.
            if (value.isNotEmpty()) {
                // Clearing goes through onChange, so the caller's state stays the single source of
                // the query.
                IconButton(onClick = { onChange("") }, modifier = Modifier.size(36.dp)) {
                    AppIcon(R.drawable.ic_close, ListingText.clear(), Modifier.size(18.dp), scheme.onSurfaceVariant)
                }
            } else Spacer(Modifier.size(10.dp))
        }
    }
}

/** A horizontally-scrollable row of type tabs with a leading icon each. The
 * selected tab scrolls into view when it changes. */
@Composable
fun ListingTypeTabs(types: List<ListingType>, selected: ListingType, onSelect: (ListingType) -> Unit) {
    val scroll = rememberScrollState()
    val density = LocalDensity.current
    // Tab bounds (left, width) by index and the row's viewport width feed the
    // scroll effect below.
    val bounds = remember(types.size) { HashMap<Int, Pair<Int, Int>>() }
    var viewport by remember { mutableStateOf(0) }
    // This is -1 when selected is not in types; bounds then has no entry and the effect returns
    // early.
    val selectedIndex = types.indexOf(selected)
    // bounds is a plain map, not state, so filling it never restarts this effect. The viewport key
    // changing from 0 to its measured width triggers the rerun once layout has happened.
    LaunchedEffect(selectedIndex, viewport) {
        // Bounds, viewport and scroll position are all in px.
        val (left, width) = bounds[selectedIndex] ?: return@LaunchedEffect
        if (viewport <= 0) return@LaunchedEffect
        // The gutter is counted twice because it scrolls with the content. For example, 16dp at
        // density 2 gives 32px, so spacing is 64.
        val spacing = with(density) { LISTING_GUTTER.roundToPx() } * 2 // the edge padding on both ends
        val rightEdge = left + width + spacing
        // Worked example: left 500, width 120, spacing 64, viewport 400, scroll 0 gives rightEdge
        // 684, which exceeds 400, so target is 284. A tab already fully visible leaves the scroll
        // position alone.
        val target = when {
            left < scroll.value -> left
            rightEdge > scroll.value + viewport -> rightEdge - viewport
            else -> return@LaunchedEffect
        }
        // The target is clamped because it can exceed the scrollable range, for instance near the
        // end of the row.
        scroll.animateScrollTo(target.coerceIn(0, scroll.maxValue))
    }
    val scheme = MaterialTheme.colorScheme
    Row(
        Modifier.fillMaxWidth()
            .androidxOnSize { viewport = it }
            .edgeFade(scroll)
            .horizontalScroll(scroll)
            .padding(horizontal = LISTING_GUTTER, vertical = 6.dp)
            .testTag("listing_types"),
        horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        types.forEachIndexed { index, t ->
            val sel = t == selected
            // Each tab reports its placement so the effect above can scroll it
            // into view.
            Surface(selected = sel, onClick = { onSelect(t) },
                modifier = Modifier.heightIn(min = 36.dp)
                    .androidxOnPlaced { x, w -> bounds[index] = x to w }
                    .testTag("listing_type_${t.key}"),
                shape = RoundedCornerShape(50),
                color = if (sel) scheme.primary else scheme.surfaceContainerHigh,
                contentColor = if (sel) scheme.onPrimary else scheme.onSurfaceVariant) {
                Row(Modifier.padding(horizontal = 14.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    AppIcon(listingIcon(t), null, Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(ListingText.typeLabel(t), style = MaterialTheme.typography.labelLarge,
                        fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Medium, maxLines = 1)
                }
            }
        }
    }
}

/** Reports the horizontal offset within the parent and the width, both in px. */
private fun Modifier.androidxOnPlaced(onPlaced: (Int, Int) -> Unit): Modifier =
    onPlaced { c ->
        val parent = c.parentLayoutCoordinates
        // Without a parent, the offset falls back to 0.
        val position = if (parent != null) parent.localPositionOf(c, Offset.Zero) else Offset.Zero
        // The float offset is truncated to whole px.
        onPlaced(position.x.toInt(), c.size.width)
    }

/** Reports the width in px whenever the size changes. */
private fun Modifier.androidxOnSize(onWidth: (Int) -> Unit): Modifier =
    onSizeChanged { onWidth(it.width) }

/** Fades out the content at whichever edge still has more to scroll to. */
fun Modifier.edgeFade(scroll: ScrollState, fade: Dp = 28.dp): Modifier =
    graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            // Content is drawn first so the gradients that follow act as a mask over it.
            drawContent()
            val fadePx = fade.toPx()
            if (scroll.value < scroll.maxValue) {
                // With DstOut, the source alpha removes destination alpha, so this ramps from
                // untouched to fully erased at the right edge. It is drawn only while there is
                // more to scroll to the right.
                drawRect(
                    Brush.horizontalGradient(
                        listOf(Color.Transparent, Color.Black),
                        startX = size.width - fadePx,
                        endX = size.width,
                    ),
                    blendMode = BlendMode.DstOut,
                )
            }
            // The left fade appears only once the row has scrolled away from its start.
            if (scroll.value > 0) {
                drawRect(
                    Brush.horizontalGradient(
                        listOf(Color.Black, Color.Transparent),
                        startX = 0f,
                        endX = fadePx,
                    ),
                    blendMode = BlendMode.DstOut,
                )
            }
        }

/** The tab icon of each listing type. */
fun listingIcon(t: ListingType): Int = when (t) {
    // Because this when is used as an expression with no else branch, adding a ListingType value
    // fails to compile until it gets an icon here.
    ListingType.AMBULANCE -> R.drawable.ic_ambulance
    ListingType.DOCTOR -> R.drawable.ic_stethoscope
    ListingType.PHARMACY -> R.drawable.ic_storefront
    ListingType.BLOODBANK -> R.drawable.ic_bloodtype
    ListingType.LAB -> R.drawable.ic_local_hospital
}

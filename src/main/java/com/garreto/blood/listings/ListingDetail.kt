/*
 * Renders the full detail view of one listing from a ListingDetailData: a header with back and
 * report controls, a scrolling body of optional blocks, and a pinned action bar. ListingDetail
 * wraps the body in a DetailDialog and keys it to the listing, while ListingDetailBody can also be
 * hosted on its own. Each body block appears only when its data is present, and most share
 * DetailBlock's divider-and-title frame, with DetailLine for icon-and-text rows. StockGrid,
 * CopyablePhone and DetailSectionBlock build the stock, phone and facility parts. Callers add
 * their own content through the top, typeSection and footer slots, which sit at fixed points in
 * the order.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.LoginGate
import com.garreto.blood.calls.ContactStyle
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.CardAvatar
import com.garreto.blood.core.ui.DetailDialog
import com.garreto.blood.core.ui.DetailRow
import com.garreto.blood.core.ui.DetailSection
import com.garreto.blood.core.ui.LocalInDetailPane
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.work.phoneText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Dialog entry point that passes onDismiss to DetailDialog and renders ListingDetailBody inside
 * it. The key covers only type and name, so state remembered in the body, such as the scroll
 * position or a phone's copied label, survives recomposition of the same listing and is discarded
 * when either value changes.
 */
@Composable
fun ListingDetail(
    d: ListingDetailData,
    onDismiss: () -> Unit,
    /** Content placed after the header, before the key facts. */
    top: @Composable () -> Unit = {},
    /** Content placed after the facility sections. */
    typeSection: @Composable () -> Unit = {},
    /** The last block of the scrolling body. */
    footer: @Composable () -> Unit = {},
) = DetailDialog(onDismiss, false) {
    // Keyed on the listing, so per-card state resets when a different card opens.
    key(d.type, d.name) { ListingDetailBody(d, onDismiss, top, typeSection, footer) }
}

/**
 * Lays out a fixed order: header, avatar with name, key line and badges, the top slot, key facts,
 * stock, facility sections, the typeSection slot, address and phones, ratings, the footer slot,
 * then the pinned bar. Only the middle column scrolls, and its weight(1f) gives it the height left
 * after the header and bar, so the bar stays visible however long the body grows.
 */
@Composable
fun ListingDetailBody(
    d: ListingDetailData,
    onDismiss: () -> Unit,
    top: @Composable () -> Unit = {},
    typeSection: @Composable () -> Unit = {},
    footer: @Composable () -> Unit = {},
) {
    val scheme = MaterialTheme.colorScheme
    // Header row, scrolling body, then the pinned contact bar.
    Column(
        Modifier
            .fillMaxSize()
            .background(scheme.background, RectangleShape)
            .testTag("listing_detail"),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, top = 4.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When LocalInDetailPane is true no back button is drawn, and a 16 by 48dp spacer
            // takes its place so the title keeps a left inset and the row keeps the button's
            // height.
            if (LocalInDetailPane.current) Spacer(Modifier.width(16.dp).height(48.dp))
            else IconButton(onDismiss) {
                AppIcon(R.drawable.ic_arrow_back, stringResource(R.string.back))
            }
            Text(
                ListingText.typeLabel(d.type), fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            // Only signed-in users get the report menu.
            if (d.onReport != null && !LoginGate.isGuest()) ListingMenu(null, d.onReport)
        }
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(verticalAlignment = Alignment.Top) {
                // The avatar tint switches to the error colour when d.danger is set and is primary
                // otherwise. The fixed 60dp size leaves the rest of the width to the text column
                // through its weight(1f).
                CardAvatar(
                    d.photo, d.icon,
                    if (d.danger) scheme.error else scheme.primary, 60.dp,
                )
                Spacer(Modifier.width(14.dp))
                Column(
                    Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    NameRow(d.name, d.verified, d.nameTag, true)
                    // The key line and badges sit beside the photo.
                    if (d.keyLine.isNotBlank())
                        Text(
                            d.keyLine, style = MaterialTheme.typography.bodyMedium,
                            color = scheme.onSurfaceVariant,
                            modifier = Modifier.testTag("listing_detail_keyline"),
                        )
                    if (d.badges.isNotEmpty())
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            d.badges.forEach { ListingBadgeTag(it) }
                        }
                }
            }
            // The top slot sits between the header block and the key facts and inherits the
            // scrolling column's 14dp spacing.
            top()
            // Blank facts are left out.
            val facts = d.facts.filter { it.second.isNotBlank() }
            // Facts are (icon resource, text) pairs. If every text is blank, the whole block is
            // skipped, title included, instead of showing empty.
            if (facts.isNotEmpty())
                DetailBlock(ListingText.keyFacts()) {
                    facts.forEach { DetailLine(it.first, it.second) }
                }
            // A null stock hides the block entirely, unlike an empty map, which keeps it. The warn
            // flag comes from the stock note's tone, so a WARN note both neutralises the tiles and
            // bolds the note text.
            d.stock?.let { st ->
                DetailBlock(ListingText.bloodStock()) {
                    // An empty stock map still shows the section, with a no-stock note.
                    if (st.isEmpty())
                        Text(
                            ListingText.noStock(), color = scheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    else StockGrid(st, warn = d.stockNote?.tone == BadgeTone.WARN)
                    d.stockNote?.let {
                        Text(
                            it.text, style = MaterialTheme.typography.bodySmall,
                            color = scheme.onSurfaceVariant,
                            fontWeight = if (it.tone == BadgeTone.WARN) FontWeight.SemiBold else null,
                        )
                    }
                    // The call hint is always appended last inside the stock block, whether or not
                    // there is stock data or a note.
                    StockCallHint()
                }
            }
            // One card per facility section.
            d.sections.forEach { DetailSectionBlock(it) }
            typeSection()
            val addr = d.address.filter { it.second.isNotBlank() }
            // Blank numbers are dropped and exact duplicates merged, so ["0123", "", "0123"]
            // yields one row. Numbers that differ only in spacing are different strings, so both
            // stay. Address entries are filtered like facts, and the block appears if either list
            // has anything left.
            val phones = d.phones.filter { it.isNotBlank() }.distinct()
            if (addr.isNotEmpty() || phones.isNotEmpty())
                DetailBlock(ListingText.addressPhone()) {
                    addr.forEach { DetailLine(it.first, it.second) }
                    phones.forEach { CopyablePhone(it) }
                }
            // Live public ratings where enabled for this kind; otherwise the
            // plain rating block when the card shows ratings.
            val pr = d.ratings
            // The && short-circuits, so RatingsApi.rememberOn is consulted only when ratings data
            // exists. When it returns true, the live block replaces the plain one, and
            // showRatings, ratingText, ratingExtra and onRate are not used at all.
            val livePublic = pr != null && RatingsApi.rememberOn(pr.kind)
            if (livePublic)
                Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    // PublicRatingsBlock gets its own leading divider so it matches the
                    // divider-led DetailBlock frames around it.
                    HorizontalDivider(color = scheme.outlineVariant)
                    PublicRatingsBlock(pr)
                }
            else if (d.showRatings)
                DetailBlock(ListingText.ratings()) {
                    // With no rating text, the noRating label appears in normal weight, while a
                    // real rating is shown in semibold.
                    Text(
                        d.ratingText ?: ListingText.noRating(),
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = if (d.ratingText != null) FontWeight.SemiBold else FontWeight.Normal,
                    )
                    if (d.ratingExtra.isNotBlank())
                        Text(
                            d.ratingExtra, style = MaterialTheme.typography.bodyMedium,
                            color = scheme.onSurfaceVariant,
                        )
                    // Rate button only when the card takes a rating.
                    if (d.onRate != null)
                        OutlinedButton(
                            onClick = d.onRate,
                            Modifier.testTag("listing_rate"),
                        ) {
                            AppIcon(R.drawable.ic_thumb_up, null, Modifier.size(18.dp))
                            Spacer(Modifier.width(6.dp))
                            Text(ListingText.rateThis())
                        }
                }
            // The footer slot is the last scrolling content, and the 8dp spacer after it leaves a
            // gap before the pinned bar.
            footer()
            Spacer(Modifier.height(8.dp))
        }
        // Pinned bar: the primary action, then the contact icons. Shown when
        // either of them exists.
        if (d.primary != null || d.contact != null) {
            HorizontalDivider(color = scheme.outlineVariant)
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(scheme.surfaceContainerLow, RectangleShape)
                    .padding(horizontal = 16.dp, vertical = 10.dp)
                    .testTag("listing_detail_bar"),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Without a primary action, a weighted spacer takes its place and pushes the
                // contact icons to the end of the bar. With one, the button takes all the width
                // the icons leave. The label is held to one line with an ellipsis, so a long label
                // cannot wrap and grow the bar.
                d.primary?.let { p ->
                    Button(
                        onClick = p.onClick,
                        Modifier
                            .weight(1f)
                            .heightIn(min = 48.dp)
                            .testTag("listing_detail_primary"),
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        p.icon?.let {
                            AppIcon(it, null, Modifier.size(18.dp))
                            Spacer(Modifier.width(8.dp))
                        }
                        Text(
                            p.label, maxLines = 1, overflow = TextOverflow.Ellipsis,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                } ?: Spacer(Modifier.weight(1f))
                d.contact?.let { ListingContactIcons(it, ContactStyle.ROW) }
            }
        }
    }
}

/** Per-group stock tiles. Colour carries meaning and every tile
 *  also spells its level in words. */
@Composable
fun StockGrid(stock: Map<String, String>, warn: Boolean = false) {
    val scheme = MaterialTheme.colorScheme
    // Four tiles per row.
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        modifier = Modifier.testTag("stock_grid"),
    ) {
        // Tiles follow ListingExtras.GROUPS, not the map, so keys absent from GROUPS never appear
        // and groups absent from the map show as unknown. chunked(4) leaves a shorter final row
        // when the count is not a multiple of four. Each tile has weight(1f), so with 6 groups the
        // second row's two tiles each take half the width instead of a quarter.
        ListingExtras.GROUPS.chunked(4).forEach { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { g ->
                    val s = stock[g]
                    // With `warn`, tiles stay neutral instead of using the stock colours.
                    val (bg, fg) = when {
                        // Case order matters here. The warn checks come first, so under warn a
                        // "low" level still gets surfaceVariant and only an absent level gets
                        // surfaceContainerHigh. Without warn, "low", "have" and "none" get their
                        // own containers, and any other string or an absent level falls through to
                        // the neutral else.
                        warn && s == null -> scheme.surfaceContainerHigh to scheme.onSurfaceVariant
                        warn -> scheme.surfaceVariant to scheme.onSurfaceVariant
                        s == "low" -> scheme.errorContainer to scheme.onErrorContainer
                        s == "have" -> scheme.tertiaryContainer to scheme.onTertiaryContainer
                        s == "none" -> scheme.surfaceVariant to scheme.onSurfaceVariant
                        else -> scheme.surfaceContainerHigh to scheme.onSurfaceVariant
                    }
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = bg, contentColor = fg,
                        modifier = Modifier.weight(1f),
                    ) {
                        Column(
                            Modifier.padding(vertical = 6.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The group key is printed unchanged as the tile heading.
                            Text(
                                g, fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleSmall,
                            )
                            // An unknown level shows a bare "—".
                            Text(
                                s?.let(ListingText::stock) ?: "—",
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** A phone number with a copy button; once copied, a "Copied" label shows. */
@Composable
private fun CopyablePhone(value: String) {
    val clip = LocalClipboardManager.current
    val scheme = MaterialTheme.colorScheme
    // The flag is remembered per phone row. ListingDetail's key clears it when another listing
    // opens, and nothing here sets it back to false.
    var copied by remember { mutableStateOf(false) }
    Row(
        Modifier.testTag("listing_phone"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Display only: nothing here dials the number.
        AppIcon(R.drawable.ic_call, null, Modifier.size(18.dp), scheme.onSurfaceVariant)
        Spacer(Modifier.width(10.dp))
        // phoneText decides what is displayed, while the copy action puts the unchanged value on
        // the clipboard.
        Text(
            phoneText(value), style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f),
        )
        if (copied) Text(
            ListingText.copied(), color = scheme.tertiary,
            style = MaterialTheme.typography.labelMedium,
        )
        IconButton(
            modifier = Modifier.testTag("listing_copy"),
            onClick = {
                try {
                    clip.setText(AnnotatedString(value))
                } catch (e: Throwable) {
                    // Coroutine cancellation is rethrown, except for a timeout. Any other
                    // throwable from the clipboard is swallowed, so the click does not propagate
                    // it out of the dialog.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
                copied = true
            },
        ) { AppIcon(R.drawable.ic_content_copy, ListingText.copy(), Modifier.size(18.dp), scheme.primary) }
    }
}

/**
 * Shared frame for the body's sections: a divider, a title in the primary colour, then the
 * caller's content, all 8dp apart. Because the divider comes first, each block is separated from
 * whatever precedes it without the caller adding one.
 */
@Composable
private fun DetailBlock(title: String, content: @Composable () -> Unit) {
    val c = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        HorizontalDivider(color = c.outlineVariant)
        Text(title, style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold, color = c.primary)
        content()
    }
}

/**
 * icon is a drawable resource id passed to AppIcon. The row aligns to the top, so the 2dp top
 * padding lines the 18dp icon up with the first line of a value that wraps.
 */
@Composable
private fun DetailLine(icon: Int, value: String) {
    val c = MaterialTheme.colorScheme
    Row(verticalAlignment = Alignment.Top) {
        AppIcon(icon = icon, contentDescription = null,
            modifier = Modifier.padding(top = 2.dp).size(18.dp), tint = c.onSurfaceVariant)
        Spacer(Modifier.width(10.dp))
        Text(value, style = MaterialTheme.typography.bodyLarge, color = c.onSurface)
    }
}

/** One facility detail card. Rows / icon lines / action pills / a full-width button — every part renders only when present,
 *  and a card with nothing to show shows nothing (never a bare title). A row's
 *  [DetailRow.sub] falls away when blank, leaving name over value. */
@Composable
fun DetailSectionBlock(sec: DetailSection) {
    val c = MaterialTheme.colorScheme
    val lines = sec.lines.filter { it.second.isNotBlank() }
    // Only lines are filtered for blank values, while rows, actions and the button count as
    // content whenever present. A section holding just one blank line returns here before anything
    // is emitted, leaving no divider or title behind.
    if (lines.isEmpty() && sec.actions.isEmpty() && sec.rows.isEmpty() && sec.button == null) return
    DetailBlock(sec.title) {
        sec.rows.forEachIndexed { i, r ->
            if (i > 0) HorizontalDivider(color = c.outlineVariant.copy(alpha = .5f))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(r.name, style = MaterialTheme.typography.bodyLarge, color = c.onSurface)
                    if (r.sub.isNotBlank())
                        Text(r.sub, style = MaterialTheme.typography.bodySmall,
                            color = c.onSurfaceVariant)
                }
                Spacer(Modifier.width(12.dp))
                // The name column's weight(1f) is measured last, so the value gets only the width
                // it needs at the row's end after a 12dp gap.
                Text(r.value, style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold)
            }
        }
        // Parts render in a fixed order: rows, then icon lines, then the action pills, then the
        // full-width button.
        lines.forEach { (icon, v) -> DetailLine(icon, v) }
        if (sec.actions.isNotEmpty()) {
            // Actions wrap to the available width.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) { sectionActions(sec) }
        }
        // The button spans the width, is at least 48dp tall and has 12dp corners, matching the
        // primary button in the pinned bar. Its label comes from buttonLabel.
        sec.button?.let { b ->
            Button(
                onClick = b.onClick, shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            ) { buttonLabel(b) }
        }
    }
}

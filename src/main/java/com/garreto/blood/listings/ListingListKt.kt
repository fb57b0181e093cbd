package com.garreto.blood.listings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.calls.ContactActions
import com.garreto.blood.calls.ContactStyle
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.CardAvatar
import com.garreto.blood.core.ui.LocalDetailPane
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.PanePlaceholder
import com.garreto.blood.core.ui.PaneText
import com.garreto.blood.core.ui.SplitPanes
import com.garreto.blood.core.ui.Tag

/**
 * Shared with ListingSkeleton so placeholders take the same size as loaded cards and the list does
 * not jump when data arrives.
 */
private val CARD_PAD = 12.dp
private val AVATAR = 44.dp
private val BUTTON_H = 36.dp

// === Contact action strip ===

/** Contact-first row. [style] is explicit and never derived from [ctx]. */
@Composable
fun ListingContactIcons(k: ListingContact, style: ContactStyle) =
    ContactActions(
        ctx = k.ctx, refId = k.refId, name = k.peerName,
        phone = k.phone.takeUnless { it.isNullOrBlank() },
        style = style, modifier = Modifier.testTag("listing_contact"),
        onPhone = k.onPhone, onChat = k.onMessage,
    )

// === Card ===

@Composable
fun ListingCard(c: ListingCardData, modifier: Modifier = Modifier) {
    val cs = MaterialTheme.colorScheme
    Card(
        onClick = c.onOpen,
        modifier = modifier.fillMaxWidth().testTag("listing_card"),
        colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow),
    ) {
        Column(Modifier.padding(CARD_PAD)) {
            Row(verticalAlignment = Alignment.Top) {
                CardAvatar(
                    photo = c.photo, icon = c.icon,
                    tint = if (c.danger) cs.error else cs.primary, size = AVATAR,
                )
                Spacer(Modifier.width(12.dp))
                // The weight lets the text wrap while the avatar and menu keep their fixed widths.
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    NameRow(c.name, c.verified, c.nameTag)
                    if (c.keyLine.isNotBlank()) Text(
                        c.keyLine, style = MaterialTheme.typography.bodyMedium,
                        color = cs.onSurfaceVariant,
                        maxLines = 2, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.testTag("listing_keyline"),
                    )
                    // Blank notes are skipped like a blank keyLine, so no empty line takes up
                    // spacing.
                    c.note?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            it, style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    }
                    RatingBadgesRow(c.ratingText, c.badges)
                    // A null stock hides the whole section, including the call hint. An empty map
                    // shows the no-stock line. The hint follows both non-null cases.
                    c.stock?.let { avail ->
                        if (avail.isEmpty()) Text(
                            ListingText.noStock(), style = MaterialTheme.typography.bodySmall,
                            color = cs.onSurfaceVariant,
                        ) else StockSummary(avail, c.stockNote)
                        StockCallHint()
                    }
                }
                ListingMenu(c.onOpen, c.onReport)
            }
            // The action row only appears when there is something to put in it.
            if (c.primary != null || c.contact != null) {
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    c.primary?.let { p ->
                        Button(
                            onClick = p.onClick,
                            modifier = Modifier
                                .heightIn(min = BUTTON_H)
                                .testTag("listing_primary"),
                            shape = RoundedCornerShape(12.dp),
                            contentPadding = PaddingValues(horizontal = 14.dp),
                        ) { Text(p.label) }
                    }
                    // The weighted spacer pushes the contact icons to the trailing edge, even when
                    // there is no primary button.
                    Spacer(Modifier.weight(1f))
                    c.contact?.let { ListingContactIcons(it, ContactStyle.ICONS) }
                }
            }
        }
    }
}

@Composable
fun NameRow(name: String, verified: Boolean, nameTag: String?, strong: Boolean = false) {
    val cs = MaterialTheme.colorScheme
    Row(verticalAlignment = Alignment.Top) {
        Text(
            name, style = if (strong) MaterialTheme.typography.titleLarge
            else MaterialTheme.typography.titleMedium,
            fontWeight = if (strong) FontWeight.Bold else FontWeight.SemiBold,
            maxLines = if (strong) Int.MAX_VALUE else 3,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        if (verified) {
            Spacer(Modifier.width(4.dp))
            // The 3.dp top padding roughly lines the icon up with the first line of a multi-line
            // name.
            AppIcon(
                R.drawable.ic_verified, tr("Verified", "যাচাই করা"),
                modifier = Modifier.padding(top = 3.dp).size(if (strong) 20.dp else 16.dp),
                tint = cs.primary,
            )
        }
    }
    // Emitted after the Row with no wrapper, so the caller's layout decides where it goes. Inside
    // the card's Column it sits below the name.
    nameTag?.let { Tag(it, cs.secondaryContainer, cs.onSecondaryContainer) }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RatingBadgesRow(ratingText: String?, badges: List<ListingBadge>) {
    // Returning early avoids an empty FlowRow. Inside the parent's spacedBy column, an empty
    // FlowRow would still add 3.dp gaps.
    if (ratingText == null && badges.isEmpty()) return
    val cs = MaterialTheme.colorScheme
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        ratingText?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold,
                color = cs.onSurface, modifier = Modifier.testTag("listing_rating"))
        }
        for (b in badges) ListingBadgeTag(b)
    }
}

@Composable
fun ListingBadgeTag(b: ListingBadge) {
    // The when in toneColors is exhaustive, so a new BadgeTone needs its own colour pair there.
    val (bg, fg) = toneColors(b.tone)
    Tag(b.text, bg, fg)
}

@Composable
private fun toneColors(tone: BadgeTone): Pair<Color, Color> {
    val cs = MaterialTheme.colorScheme
    return when (tone) {
        BadgeTone.GOOD -> cs.tertiaryContainer to cs.onTertiaryContainer
        BadgeTone.WARN -> cs.errorContainer to cs.onErrorContainer
        BadgeTone.INFO -> cs.primaryContainer to cs.onPrimaryContainer
        BadgeTone.NEUTRAL -> cs.surfaceVariant to cs.onSurfaceVariant
    }
}

// === Stock display ===

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun StockChips(stock: Map<String, String>, modifier: Modifier = Modifier) {
    val cs = MaterialTheme.colorScheme
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        modifier = modifier.testTag("stock_chips"),
    ) {
        for (g in ListingExtras.GROUPS) {
            // Order follows GROUPS, not the map. Groups with no entry are skipped, and unknown
            // states fall through to neutral.
            val c = stock[g] ?: continue
            val (bg, fg) = when (c) {
                "have" -> cs.tertiaryContainer to cs.onTertiaryContainer
                "low" -> cs.errorContainer to cs.onErrorContainer
                else -> cs.surfaceVariant to cs.onSurfaceVariant
            }
            // contentColor sets the chip text colour to the matching "on" colour.
            Surface(shape = RoundedCornerShape(6.dp), color = bg, contentColor = fg) {
                Text(g)
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun StockSummary(stock: Map<String, String>, note: ListingBadge?) {
    val cs = MaterialTheme.colorScheme
    // A WARN-toned note marks the stock as stale. Every chip then turns neutral, so "have" and
    // "low" no longer look current.
    val stale = note?.tone == BadgeTone.WARN
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        modifier = Modifier.testTag("stock_chips"),
    ) {
        for (c in ListingExtras.STOCK_STATES) {
            // One chip per stock state, in STOCK_STATES order, listing the groups in GROUPS order.
            // For example, if g1 and g2 are "have" and g3 is "low", the chips are "g1, g2" then
            // "g3". Groups missing from GROUPS, and states missing from STOCK_STATES, never
            // appear.
            val names = ListingExtras.GROUPS.filter { stock[it] == c }
            if (names.isEmpty()) continue
            val (bg, fg) = when {
                // Checked first so that it overrides the per-state colours.
                stale -> cs.surfaceVariant to cs.onSurfaceVariant
                c == "have" -> cs.tertiaryContainer to cs.onTertiaryContainer
                c == "low" -> cs.errorContainer to cs.onErrorContainer
                else -> cs.surfaceVariant to cs.onSurfaceVariant
            }
            Surface(shape = RoundedCornerShape(6.dp), color = bg, contentColor = fg) {
                Text(names.joinToString())
            }
        }
        if (note != null) Text(
            note.text, style = MaterialTheme.typography.labelSmall, color = cs.onSurfaceVariant,
            fontWeight = if (note.tone == BadgeTone.WARN) FontWeight.SemiBold else null,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}

/** One line under the stock summary. */
@Composable
fun StockCallHint(modifier: Modifier = Modifier) = Text(
    ListingText.callToConfirm(),
    modifier = modifier.testTag("stock_call_hint"),
    style = MaterialTheme.typography.labelSmall,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    fontWeight = FontWeight.SemiBold,
)

// === Overflow menu ===

@Composable
fun ListingMenu(onOpen: () -> Unit, onReport: () -> Unit) {
    // Open state lives with this menu instance and resets when the card leaves composition.
    var open by remember { mutableStateOf(false) }
    val cs = MaterialTheme.colorScheme
    Box {
        IconButton(
            onClick = { open = true },
            modifier = Modifier.size(32.dp).testTag("listing_menu"),
        ) {
            AppIcon(
                R.drawable.ic_more_vert, tr("More", "আরও"),
                modifier = Modifier.size(20.dp), tint = cs.onSurfaceVariant,
            )
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            DropdownMenuItem(
                text = { Text(tr("View details", "বিস্তারিত")) },
                onClick = { open = false; onOpen() },
            )
            DropdownMenuItem(
                text = { Text(tr("Report listing", "লিস্টিং রিপোর্ট করুন")) },
                onClick = { open = false; onReport() },
            )
        }
    }
}

// === List container — skeleton/empty/loaded, LazyColumn, two-pane ===

@Composable
fun ListingList(
    controls: @Composable () -> Unit,
    loading: Boolean,
    items: List<ListingCardData>,
    empty: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    header: LazyListScope.() -> Unit = {},
    messages: @Composable () -> Unit = {},
    footer: LazyListScope.() -> Unit = {},
    state: LazyListState = rememberLazyListState(),
) {
    val host = LocalDetailPane.current
    if (host != null) {
        // Built in the same "typeKey_id" form as the LazyColumn item keys, so it matches that
        // item's key. It is null for an empty list.
        val firstKey = items.firstOrNull()?.let { "${it.type.key}_${it.id}" }
        // Open the first listing in the detail pane while nothing is shown there yet.
        LaunchedEffect(host, firstKey, loading) {
            val first = items.firstOrNull()
            if (!loading && first != null && !host.open) {
                // Both flags are set before first.onOpen() runs, so the host state is already in
                // place when the open callback reads it.
                host.auto = true
                host.selected = firstKey
                first.onOpen()
            }
        }
        SplitPanes(
            content = {
                LazyColumn(modifier = modifier.fillMaxSize()) {
                    item(key = "controls") { controls() }
                    header()
                    item(key = "messages") { messages() }
                    when {
                        // Four fixed placeholder rows keyed "sk0".."sk3". Listing keys combine
                        // type and id, so two listings with the same pair would share a key, which
                        // LazyColumn rejects.
                        loading -> items(4, key = { "sk$it" }) { ListingSkeleton() }
                        items.isEmpty() -> item(key = "empty") { empty() }
                        else -> items(items, key = { "${it.type.key}_${it.id}" }) { c -> ListingCard(c) }
                    }
                    footer()
                }
            },
            gap = 0.dp,
            secondary = {
                if (!loading && items.isNotEmpty()) {
                    // Shown only when the list has loaded and is non-empty. Its icon comes from
                    // the first listing's type.
                    PanePlaceholder(listingIcon(items.first().type), PaneText.pick())
                }
            },
        )
        // Returning here keeps the single-pane list below from being composed as well. The
        // split-pane branch does not apply state, contentPadding or item spacing.
        return
    }
    LazyColumn(
        modifier = modifier.fillMaxSize().testTag("listing_list"),
        state = state,
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item(key = "controls") { controls() }
        header()
        item(key = "messages") { messages() }
        when {
            loading -> items(4, key = { "sk$it" }) { ListingSkeleton() }
            items.isEmpty() -> item(key = "empty") { empty() }
            else -> items(items, key = { "${it.type.key}_${it.id}" }) { c -> ListingCard(c) }
        }
        footer()
    }
}

/** Empty state with one action; optional icon, hint and a second action ([request]). */
@Composable
fun ListingEmpty(
    line: String, action: String, onAction: () -> Unit,
    icon: Int? = null, hint: String? = null,
    request: Pair<String, () -> Unit>? = null,
) {
    val cs = MaterialTheme.colorScheme
    Column(
        Modifier.fillMaxWidth().padding(horizontal = LISTING_GUTTER, vertical = 24.dp).testTag("listing_empty"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Decorative only, so it has a null content description and reduced alpha.
        if (icon != null) AppIcon(
            icon, null, Modifier.size(40.dp), cs.onSurfaceVariant.copy(alpha = 0.6f))
        Text(line, color = cs.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
        if (hint != null) Text(hint, Modifier.testTag("listing_empty_hint"),
            color = cs.onSurfaceVariant, textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium)
        // The optional filled request button comes before the outlined action, making it the more
        // prominent choice.
        request?.let { (label, onClick) ->
            Button(onClick = onClick, modifier = Modifier.testTag("listing_empty_request")) {
                Text(label)
            }
        }
        OutlinedButton(
            onClick = onAction,
            modifier = Modifier.testTag("listing_empty_action"),
        ) { Text(action) }
    }
}

// === Skeleton card ===

@Composable
fun ListingSkeleton(modifier: Modifier = Modifier) {
    val cs = MaterialTheme.colorScheme
    // A faint onSurface tint, so the bars stay visible in both light and dark schemes.
    val bar = cs.onSurface.copy(alpha = 0.08f)
    Card(
        modifier = modifier.fillMaxWidth().testTag("listing_skeleton"),
        colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow),
    ) {
        Column(Modifier.padding(CARD_PAD)) {
            Row(verticalAlignment = Alignment.Top) {
                Box(Modifier.size(AVATAR).clip(CircleShape).background(bar))
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Box(Modifier.fillMaxWidth(0.7f).height(16.dp).clip(RoundedCornerShape(4.dp)).background(bar))
                    Box(Modifier.fillMaxWidth(0.9f).height(12.dp).clip(RoundedCornerShape(4.dp)).background(bar))
                    Box(Modifier.fillMaxWidth(0.4f).height(12.dp).clip(RoundedCornerShape(4.dp)).background(bar))
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Sized like the primary button (BUTTON_H, 12.dp corners) and the 32.dp trailing
                // icon, matching the card's action row.
                Box(Modifier.width(132.dp).height(BUTTON_H).clip(RoundedCornerShape(12.dp)).background(bar))
                Spacer(Modifier.weight(1f))
                Box(Modifier.size(32.dp).clip(CircleShape).background(bar))
            }
        }
    }
}

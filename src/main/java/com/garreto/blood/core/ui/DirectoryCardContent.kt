/*
 * Lays out the body of a directory card as a vertical stack of up to four sections. The sections
 * are a header with avatar, title, tags, subtitle, meta line and an optional report menu; an
 * optional caller-supplied info block; a details block of icon lines, tags and a note; and an
 * action row. Each section after the header is drawn only when its inputs carry content, and its
 * leading spacer is drawn with it. An absent section therefore leaves no gap. Button clicks call
 * the onClick of the given CardAction objects directly. The only state the card keeps itself is
 * the report menu's expanded flag.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garreto.blood.account.LoginGate

/**
 * The body content of DirectoryCard.
 */
@Composable
internal fun DirectoryCardContent(
    cs: ColorScheme,
    title: String,
    subtitle: String?,
    nameTag: String?,
    status: CardStatus?,
    photo: String?,
    icon: Int,
    iconTint: Color,
    rating: Double,
    ratingCount: Int,
    meta: String?,
    details: List<Pair<Int, String>>,
    tags: List<String>,
    note: String?,
    cardMain: CardAction?,
    primary: CardAction?,
    secondary: CardAction?,
    onReport: (() -> Unit)?,
    info: (@Composable () -> Unit)?
) {
    // The 16dp padding wraps every section, so the header, details and action row share the same
    // inner edges.
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        // ── Header ────────────────────────────────────────────────────
        Row(verticalAlignment = Alignment.Top) {
            CardAvatar(photo, icon, iconTint)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives this column all the width left beside the avatar and the report
            // button. Long titles and subtitles therefore wrap or ellipsize instead of pushing the
            // menu button off the card.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f, fill = false) lets the title shrink to its own text, which keeps
                    // the tags right next to a short title. It also caps the title at the space
                    // left after the tags, so a long title ellipsizes after two lines rather than
                    // squeezing the tags out.
                    Text(
                        title,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f, fill = false)
                    )
                    if (nameTag != null) {
                        Spacer(Modifier.width(6.dp))
                        // The name tag uses the secondary container colours, which sets it apart
                        // from the status tag and from the primary-coloured tags in the details
                        // block.
                        Tag(nameTag, cs.secondaryContainer, cs.onSecondaryContainer)
                    }
                    if (status != null) {
                        Spacer(Modifier.width(8.dp))
                        // A status with good = true is drawn in the tertiary container colours.
                        // Any other status uses the neutral surfaceVariant pair.
                        Tag(
                            status.text,
                            if (status.good) cs.tertiaryContainer else cs.surfaceVariant,
                            if (status.good) cs.onTertiaryContainer else cs.onSurfaceVariant
                        )
                    }
                }
                // Null and blank subtitles are both skipped, so a subtitle of "  " leaves no empty
                // line.
                if (!subtitle.isNullOrBlank())
                    Text(
                        subtitle,
                        style = MaterialTheme.typography.bodyMedium,
                        color = cs.primary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                // metaLine combines rating, ratingCount and meta into one string. When it returns
                // null, the line is left out.
                val metaFull = metaLine(rating, ratingCount, meta)
                if (metaFull != null)
                    Text(metaFull, style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant)
            }
            // Report menu, hidden for guests.
            if (onReport != null && !LoginGate.isGuest()) {
                // The raw state holder is kept next to the delegated var because it is passed to
                // DirectoryMenuContent. The menu content thus works on the same flag that the
                // IconButton sets to true and dismissal sets to false.
                val menuState = remember { mutableStateOf(false) }
                var menu by menuState
                // The Box anchors the DropdownMenu to the IconButton's position.
                Box {
                    IconButton(onClick = { menu = true }, modifier = Modifier.size(32.dp)) {
                        DirectoryMoreIcon(cs)
                    }
                    DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                        DirectoryMenuContent(onReport, menuState)
                    }
                }
            }
        }

        // ── Custom info block ─────────────────────────────────────────
        if (info != null) { Spacer(Modifier.height(10.dp)); info() }

        // ── Details ───────────────────────────────────────────────────
        if (details.isNotEmpty() || tags.isNotEmpty() || !note.isNullOrBlank()) {
            Spacer(Modifier.height(10.dp))
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Entries with a blank label are dropped. For example, [(a, ""), (b, "Open")]
                // yields a single IconLine for "Open". The Int is the icon passed to IconLine.
                details.filter { it.second.isNotBlank() }.forEach { (icon, label) ->
                    IconLine(icon, label)
                }
                if (tags.isNotEmpty()) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top) {
                        // All tags go in one Row that does not wrap onto a second line.
                        tags.forEach { Tag(it, cs.primaryContainer, cs.onPrimaryContainer) }
                    }
                }
                if (!note.isNullOrBlank())
                    Text(note, style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant)
            }
        }

        // ── Actions ───────────────────────────────────────────────────
        when {
            // cardMain + optional call shortcut + trailing text action.
            cardMain != null -> {
                // cardMain takes precedence over the other actions. When it is set, primary is
                // drawn as a square 44dp call button and secondary as a trailing text button.
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // The main button's weight(1f, false) and the spacer's weight(1f) split the
                    // width left after the other buttons equally. The main button therefore grows
                    // to at most half of that width: 200dp leftover allows up to 100dp.
                    // heightIn(min = 44.dp) matches the 44dp call button, and the test tags let UI
                    // tests find both buttons.
                    Button(
                        onClick = cardMain.onClick,
                        shape = RoundedCornerShape(12.dp),
                        contentPadding = BAR_PADDING,
                        modifier = Modifier.weight(1f, false).heightIn(min = 44.dp)
                            .testTag("ph-card-send")
                    ) { DirectoryBarButton(cardMain) }
                    if (primary != null)
                        OutlinedButton(
                            onClick = primary.onClick,
                            shape = RoundedCornerShape(12.dp),
                            contentPadding = PaddingValues(0.dp),
                            modifier = Modifier.size(44.dp).testTag("ph-card-call")
                        ) { DirectoryCallIcon(primary) }
                    Spacer(Modifier.weight(1f))
                    if (secondary != null)
                        TextButton(onClick = secondary.onClick) { DirectorySecondaryTextButton(secondary) }
                }
            }
            // Without cardMain, primary becomes an ordinary filled button on the left, and the
            // weighted spacer pushes secondary to the right. When all three actions are null,
            // neither the row nor its 12dp spacer is drawn.
            primary != null || secondary != null -> {
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    if (primary != null)
                        Button(onClick = primary.onClick, shape = RoundedCornerShape(12.dp)) {
                            DirectoryPrimaryButton(primary)
                        }
                    Spacer(Modifier.weight(1f))
                    if (secondary != null)
                        TextButton(onClick = secondary.onClick) { DirectoryTextButtonContent(secondary) }
                }
            }
        }
    }
}

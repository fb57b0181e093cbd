package com.garreto.blood.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Draws the tip card for one lazy-list index; items must be the same list the index range was
 * built from.
 */
class ItemContent(
    private val items: List<Tip>,
    private val onOpenTip: Function1<Tip, Unit>,
) : @Composable LazyItemScope.(
    Int,
) -> Unit{
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val tip = items[index]
        // The click hands back the tip read for this index at composition.
        Card(
            onClick = { onOpenTip(tip) },
            modifier = Modifier.fillMaxWidth(1f),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            ),
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                val authorName = tip.authorName
                val badge = tip.badge
                AuthorLine(
                    name = authorName,
                    badge = if (badge.isBlank() || badge == "null") null else badge,
                    createdAt = tip.createdAt,
                    roleLabel = tip.badgeLabel,
                    unverified = tip.unverified,
                )
                CommunityTags(
                    tags = tip.checking,
                )
                val title = tip.title
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                val body = tip.body
                // The body is cut to three lines with an ellipsis, while the title has no line
                // limit.
                Text(
                    text = body,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

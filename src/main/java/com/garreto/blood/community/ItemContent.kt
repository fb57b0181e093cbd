/*
 * Renders question and tip entries as clickable cards for a lazy list. Each class holds the whole
 * list and a callback for opening an entry. Its invoke draws the entry at the given index, which
 * must lie within the items. A question card shows the author line, tags, up to four lines of text
 * and an answer-count line. A tip card shows the author with an optional badge, a review tag, the
 * title and up to three lines of body.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.IconLine

/**
 * Draws one question card per call, reading the question at the given index from items.
 */
internal class ItemContent(
    private val items: List<Question>,
    private val onOpenQuestion: (Question) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        Card(
            onClick = remember(onOpenQuestion, items.get(index)) { { onOpenQuestion(items.get(index)) } },
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            ),
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                AuthorLine(
                    items.get(index).authorName,
                    null,
                    items.get(index).createdAt,
                )
                CommunityTags(
                    items.get(index).checking,
                    items.get(index).medicine,
                )
                Text(
                    items.get(index).text,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 4,
                    style = MaterialTheme.typography.bodyLarge,
                )
                IconLine(
                    R.drawable.ic_forum_outline,
                    if (items.get(index).answerCount == 0) {
                        tr("No answers yet", "এখনো উত্তর নেই")
                    } else {
                        tr(
                            "${num(items.get(index).answerCount)} answer${if (items.get(index).answerCount > 1) "s" else ""}",
                            "${num(items.get(index).answerCount)}টি উত্তর",
                        )
                    },
                    if (items.get(index).answerCount > 0) {
                        MaterialTheme.colorScheme.tertiary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                )
            }
        }
    }
}

/**
 * Tip counterpart of ItemContent, with a title and body in place of a question's text and answer
 * count.
 */
class TipItemContent(
    private val items: List<Tip>,
    private val onOpenTip: Function1<Tip, Unit>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val tip = items[index]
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
                    badgeLabel = tip.badgeLabel,
                    unverifiedPoster = tip.unverified,
                )
                // Only the review flag is passed here, unlike question cards, which also pass
                // medicine.
                CommunityTags(
                    underReview = tip.checking,
                )
                val title = tip.title
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                val body = tip.body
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

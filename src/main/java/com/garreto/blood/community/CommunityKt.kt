/*
 * Renders the author line and status tags for community posts in Compose, plus a relative-time
 * formatter. AuthorLine puts a name, at most one of a badge chip or an unverified tag, and the
 * timeAgo text in one row. CommunityTags shows the medicine and under-review tags only when they
 * are flagged. User-facing strings are passed to tr as English and Bengali pairs, and the testTag
 * values give UI tests stable handles.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Tag

@Composable
fun AuthorLine(name: String?, badge: String?, createdAt: Long, badgeLabel: String = "", unverifiedPoster: Boolean = false) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // With weight(1f, fill = false), a long name shrinks and ellipsizes so the badge and time
        // stay visible, while a short name takes only its own width.
        Text(name ?: tr("Anonymous", "নাম প্রকাশে অনিচ্ছুক"), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f, fill = false),
            maxLines = 1, overflow = TextOverflow.Ellipsis)
        // A badge takes priority over unverifiedPoster, so the unverified tag shows only when
        // badge is null.
        if (badge != null) {
            Spacer(Modifier.width(6.dp))
            BadgeChip(badge, badgeLabel)
        } else if (unverifiedPoster) {
            Spacer(Modifier.width(6.dp))
            UnverifiedTag()
        }
        Spacer(Modifier.width(8.dp))
        Text(timeAgo(createdAt), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
fun BadgeChip(type: String, label: String = "") {
    Surface(shape = RoundedCornerShape(50), color = MaterialTheme.colorScheme.tertiaryContainer,
        contentColor = MaterialTheme.colorScheme.onTertiaryContainer) {
        Row(Modifier.padding(horizontal = 8.dp, vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
            AppIcon(R.drawable.ic_verified, null, Modifier.size(14.dp))
            Spacer(Modifier.width(4.dp))
            // A blank label falls back to Badges.label(type), so callers can leave label at its
            // default.
            Text(label.ifBlank { Badges.label(type) }, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
fun CommunityNotice() = Text(CommunityText.notice(), style = MaterialTheme.typography.bodySmall,
    color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.testTag("community_notice"))

@Composable
fun CommunityTags(underReview: Boolean, medicineQuestion: Boolean = false) {
    // Returning before the Row means nothing is emitted, not even an empty row, when neither flag
    // is set.
    if (!underReview && !medicineQuestion) return
    val colors = MaterialTheme.colorScheme
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // When both flags are set, the medicine tag comes before the under-review tag.
        if (medicineQuestion) {
            Box(modifier = Modifier.testTag("tag_medicine"), contentAlignment = Alignment.TopStart) {
                Tag(CommunityText.medicineTag(), colors.secondaryContainer, colors.onSecondaryContainer)
            }
        }
        if (underReview) {
            Box(modifier = Modifier.testTag("tag_checking"), contentAlignment = Alignment.TopStart) {
                Tag(CommunityText.underReview(), colors.primaryContainer, colors.onPrimaryContainer)
            }
        }
    }
}

@Composable
fun UnverifiedTag() {
    val colors = MaterialTheme.colorScheme
    Surface(shape = RoundedCornerShape(50), color = colors.errorContainer, contentColor = colors.onErrorContainer) {
        Text(CommunityText.unverifiedTag(),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
    }
}

fun timeAgo(ts: Long): String {
    // Integer division floors the elapsed time to whole minutes, and a timestamp in the future is
    // coerced to zero, so it reads as just now.
    val mins = ((System.currentTimeMillis() - ts).coerceAtLeast(0L)) / 60000
    // The thresholds are 60 minutes (an hour), 1440 (a day) and 10080 (a week). For example, 150
    // minutes gives 150 / 60 = 2, "2h ago", and 3000 minutes gives 3000 / 1440 = 2, "2d ago".
    return when {
        mins < 1 -> tr("just now", "এইমাত্র")
        mins < 60 -> tr("${num(mins)}m ago", "${num(mins)} মিনিট আগে")
        mins < 1440 -> tr("${num(mins / 60)}h ago", "${num(mins / 60)} ঘণ্টা আগে")
        mins < 10080 -> tr("${num(mins / 1440)}d ago", "${num(mins / 1440)} দিন আগে")
        else -> Rules.formatDate(ts)
    }
}

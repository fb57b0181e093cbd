package com.garreto.blood.listings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.TextButton

/**
 * Public owner-reply card body: the "KIND · Month" label, the reply text and, when reporting is
 * allowed, a report button (`reply_report`) under the reply.
 */
@Composable internal fun PublicCommentCardContent(
    kind: String,
    reply: RatingReply,
    cs: ColorScheme,
    canReport: Boolean,
    onReport: () -> Unit,
) {
    // The label and month share one line, separated by a middle dot. The label depends on kind, so
    // this card serves every listing kind.
    Text(
        RatingWords.replyLabel(kind) + " · " + RatingWords.month(reply.month),
        style = ratingText(13, 20, FontWeight.SemiBold),
        color = cs.primary
    )
    Text(
        reply.text,
        modifier = Modifier.testTag("review_reply"),
        style = ratingText(14, 22)
    )
    // Report control under the reply; the tap target keeps a 48dp minimum height and is read out
    // by its report label only.
    if (canReport) {
        // Computed once so the visible text and the spoken description always match.
        val reportLabel = RatingWords.reportLabel(kind)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The button sits at the trailing edge. With no vertical content padding, its height
            // comes from the 48dp minimum, not from padding.
            TextButton(
                onClick = onReport,
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .clearAndSetSemantics { contentDescription = reportLabel }
                    .testTag("reply_report"),
                contentPadding = PaddingValues(horizontal = 8.dp),
                colors = ButtonDefaults.textButtonColors(contentColor = cs.onSurfaceVariant)
            ) { Text(reportLabel, style = ratingText(13, 20)) }
        }
    }
}

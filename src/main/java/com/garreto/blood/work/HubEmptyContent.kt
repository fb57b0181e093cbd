/*
 * Draws a centered empty-state panel with an icon badge, a title and body text chosen by HubText
 * from the threads and calls flags and who, and an optional shortcut button. The button's label
 * and destination come from HubText.emptyGo, and tapping it passes the destination string to go.
 */
package com.garreto.blood.work

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.OutlinedButton

/**
 * Colors come from the scheme parameter rather than MaterialTheme.colorScheme, but text styles
 * still come from MaterialTheme.
 */
@Composable
internal fun HubEmptyContent(
    scheme: ColorScheme, threads: Boolean, calls: Boolean, who: String,
    shownMain: Set<String>, go: (String) -> Unit,
) {
    // The 12 dp spacing separates the badge, title, body and button, and all of them are centered
    // horizontally.
    Column(
        Modifier.padding(horizontal = 20.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clipping to CircleShape turns the rectangular background into a 56 dp circle, with the
        // 28 dp icon centered inside it.
        Box(
            Modifier.size(56.dp).clip(CircleShape).background(scheme.primaryContainer, RectangleShape),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(R.drawable.ic_chat_bubble_outline, null, modifier = Modifier.size(28.dp), tint = scheme.primary)
        }
        // The font size is set to 17 sp, overriding the size in titleMedium.
        Text(
            HubText.emptyTitle(threads, calls),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium.copy(fontSize = 17.sp),
        )
        // The body uses the muted onSurfaceVariant color and a 22 sp line height for wrapped
        // lines.
        Text(
            HubText.emptyText(who, threads, calls),
            color = scheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 22.sp),
        )
        // The shortcut button only appears when its target is among the visible main sections
        HubText.emptyGo(who)?.takeIf { it.second in shownMain }?.let { (label, nav) ->
            OutlinedButton(
                onClick = { go(nav) },
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .padding(top = 4.dp)
                    .testTag("hub_empty_go"),
            ) {
                // The pair's first element is the label and its second is the destination, so when
                // emptyGo returns null no button appears.
                Text(label)
            }
        }
    }
}

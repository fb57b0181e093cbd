/*
 * Draws the top of the contact hub inside a caller's column: a back row, a bold heading built from
 * the thread and call parts, and, once the feed has items, a subtitle naming who it is with. All
 * inputs arrive through the constructor, and the extension `invoke` emits them in that fixed
 * order.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Back row, then the section title and the "who" subtitle. */
internal class ContactHubHead(
    private val biz: MyBiz?,
    private val onBack: () -> Unit,
    private val parts: HubHead,
    private val page: HubPage?,
    private val who: HubWho,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The back label is the business name, but falls back to the generic "my work" text when
        // there is no business or its name is blank.
        SectionBackRow(biz?.name?.takeIf { it.isNotBlank() } ?: WorkFrameText.myWork(), onBack)

        Text(
            HubText.h1(parts.threads, parts.calls), modifier = Modifier.padding(top = 2.dp).semantics { heading() },
            style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold,
        )
        // Loaded: who the whole feed is with.
        if (page != null && page.items.isNotEmpty())
            // This subtitle is skipped both while the page is still null and when it loaded empty,
            // so only the heading shows in those states.
            Text(
                HubText.sub(who.who, parts.threads, parts.calls), modifier = Modifier.testTag("hub_sub"),
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = 13.sp, lineHeight = 19.sp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
    }
}

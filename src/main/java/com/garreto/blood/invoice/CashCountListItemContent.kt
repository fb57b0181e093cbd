/*
 * Renders one cash-count row as a single bold line whose parts are joined with a middle dot,
 * followed by an optional tag.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.core.ui.Tag

/**
 * Who made a cash count, its scope and time, with a tag when it was saved offline.
 */
internal class CashCountListItemContent(private val count: CashCount, private val scheme: ColorScheme) {
    @Composable
    operator fun invoke(flowRowScope: FlowRowScope) {
        // When the count belongs to the owner, the owner label replaces byName, and a blank name
        // shows as a dash. Blank parts are dropped before joining, so a blank scope gives just
        // "name · time".
        val whoTime = listOf(
            if (count.owner) CashText.owner() else count.byName.ifBlank { "—" },
            CashText.scope(count.scope),
            DayEndApi.time(count.at),
        ).filter { it.isNotBlank() }.joinToString(" · ")
        Text(
            whoTime,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
        if (count.offline) Tag(CashText.offline(), scheme.surfaceContainerHighest, scheme.onSurfaceVariant)
    }
}

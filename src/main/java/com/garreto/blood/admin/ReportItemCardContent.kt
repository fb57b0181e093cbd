/*
 * Lays out one reported item as a padded column: a kind tag beside the report count, then the
 * author, the text, and a Remove and a Keep action. Keep resolves at once through onResolve with
 * false. Remove only resets reasonState and stores the item in confirmState, leaving the decision
 * to the confirm and cancel buttons that share those states. busyId gates both actions.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.community.ReportedItem

// Card content for one reported item: kind tag, report count, author, text and the actions.
@Composable
internal fun ColumnScope.ReportItemCardContent(
    item: ReportedItem,
    scheme: ColorScheme,
    busyId: String?,
    onResolve: (ReportedItem, Boolean, String?) -> Unit,
    reasonState: MutableState<String>,
    confirmState: MutableState<ReportedItem?>,
) {
    androidx.compose.foundation.layout.Column(
        androidx.compose.ui.Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp),
    ) {
        androidx.compose.foundation.layout.Row(
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        ) {
            com.garreto.blood.core.ui.Tag(
                com.garreto.blood.admin.reportKind(item),
                scheme.secondaryContainer,
                scheme.onSecondaryContainer,
            )
            androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(8.dp))
            // The count goes through num and then into each language's phrasing, and is drawn in
            // the scheme's error colour.
            androidx.compose.material3.Text(
                com.garreto.blood.core.tr(
                    "${com.garreto.blood.core.num(item.count)} report(s)",
                    "${com.garreto.blood.core.num(item.count)}টা রিপোর্ট",
                ), color = scheme.error,
                style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
            )
        }
        // A blank author name shows as "-", so this line is never empty.
        androidx.compose.material3.Text(item.authorName.ifBlank { "-" },
            fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold, style = androidx.compose.material3.MaterialTheme.typography.titleMedium)
        // Blank text is skipped entirely, and longer text is cut at six lines.
        if (item.text.isNotBlank()) androidx.compose.material3.Text(item.text, maxLines = 6, style = androidx.compose.material3.MaterialTheme.typography.bodyMedium)
        androidx.compose.foundation.layout.Row(horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp), modifier = androidx.compose.ui.Modifier.padding(top = 4.dp), verticalAlignment = androidx.compose.ui.Alignment.Top) {
            // Removing first asks for confirmation instead of acting right away.
            val ask = remember(item) {
                {
                    // Clearing the reason before storing the item stops text typed for an earlier
                    // item from reaching this item's onResolve.
                    reasonState.value = ""
                    confirmState.value = item
                }
            }
            // A non-null busyId disables both actions, and only the card whose targetPath equals
            // busyId shows the busy state.
            com.garreto.blood.core.ui.SmallAction(com.garreto.blood.admin.removeLabel(item.kind), R.drawable.ic_delete, ask,
                enabled = busyId == null, busy = busyId == item.targetPath)
            // Keep calls onResolve(item, false, null) directly with no confirmation, and its
            // lambda is rebuilt only when onResolve or item changes.
            com.garreto.blood.core.ui.SmallAction(com.garreto.blood.core.tr("Keep", "রেখে দিন"), null, remember(onResolve, item) { { onResolve(item, false, null) } }, enabled = busyId == null)
        }
    }
}

/*
 * Body of the removal confirmation. It names the item by author, or by its report kind when the
 * author is blank, and warns that the action is irreversible here. When withReason is true, it
 * offers a text field that writes into reasonState, which ReportConfirmButton later trims and
 * sends.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.garreto.blood.community.ReportedItem

@Composable
internal fun ReportReasonContent(
    item: ReportedItem,
    withReason: Boolean,
    reasonState: MutableState<String>,
) {
    androidx.compose.foundation.layout.Column(verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)) {
        androidx.compose.material3.Text(item.authorName.ifBlank { com.garreto.blood.admin.reportKind(item) },
            fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
        androidx.compose.material3.Text(com.garreto.blood.core.tr("This cannot be undone from here.", "এটা এখান থেকে ফেরানো যায় না।"), style = androidx.compose.material3.MaterialTheme.typography.bodyMedium)
        // Optional reason, limited to 200 characters.
        if (withReason) androidx.compose.material3.OutlinedTextField(value = reasonState.value,
            onValueChange = { reasonState.value = it.take(200) },
            label = { androidx.compose.material3.Text(com.garreto.blood.core.tr("Reason", "কারণ")) },
            modifier = androidx.compose.ui.Modifier.fillMaxWidth())
    }
}

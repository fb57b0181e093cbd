/*
 * Dismisses the removal confirmation by clearing the shared confirm state; the report itself is
 * left unresolved.
 */
package com.garreto.blood.admin

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.community.ReportedItem
import com.garreto.blood.core.tr

@Composable
internal fun ReportCancelButton(confirmState: MutableState<ReportedItem?>) {
    // Remembered without keys, so the same click lambda is reused across recompositions.
    val onCancel = remember { { confirmState.value = null } }
    TextButton(onClick = onCancel) {
        Text(tr("Cancel", "বাতিল"))
    }
}

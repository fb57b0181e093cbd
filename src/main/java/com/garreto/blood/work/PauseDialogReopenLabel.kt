/*
 * Labels a reopen choice. When until is non-null, " · " and WorkText.reopensAt(until) are appended
 * to label; when it is null, the label is shown alone.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PauseDialogReopenLabel(
    private val label: String,
    private val until: Long?,
) {
    @Composable
fun RowScope.Content() {
        Text(label + if (until != null) " · " + WorkText.reopensAt(until) else "")
    }
}

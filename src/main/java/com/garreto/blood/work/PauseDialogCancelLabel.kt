/*
 * Labels the pause dialog's cancel button with WorkText.back() while the shared custom flag is
 * true and WorkText.cancel() otherwise, matching PauseDialogDismissButton's two behaviours.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PauseDialogCancelLabel(
    private val custom: MutableState<Boolean>,
) {
    @Composable
fun RowScope.Content() {
        Text(if (custom.value) WorkText.back() else WorkText.cancel())
    }
}

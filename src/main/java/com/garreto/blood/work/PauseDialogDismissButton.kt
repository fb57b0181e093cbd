/*
 * Draws the pause dialog's dismiss button and its label, sharing the custom flag with
 * PauseDialogCancelLabel and PauseDialogConfirmButton, so one flag drives the label, the click and
 * the confirm button.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PauseDialogDismissButton(
    private val onDismiss: () -> Unit,
    private val custom: MutableState<Boolean>,
) {
    @Composable
fun Content() {
        // في الوضع المخصّص يعود الزر إلى الاختيار السريع بدل إغلاق الحوار.
        val onCancelClick = remember(onDismiss) {
            {
                // custom is read when the click happens rather than captured, so the lambda
                // remembered per onDismiss stays correct after the mode flips.
                if (custom.value) {
                    custom.value = false
                } else {
                    onDismiss()
                }
            }
        }
        TextButton(modifier = Modifier.heightIn(min = 48.dp), onClick = onCancelClick) {
            with(PauseDialogCancelLabel(custom)) { Content() }
        }
    }
}

/*
 * Cancels a lab order from a dialog button once a reason is chosen; the shared busy and errorMsg
 * states drive both the button and the dialog's error text.
 */
package com.garreto.blood.lab

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.rx.LabOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Confirm button of the cancel dialog: a reason must be chosen before the order is cancelled.
@Composable
internal fun LabCancelDialogContent(
    scope: CoroutineScope,
    order: LabOrder,
    onDone: () -> Unit,
    busy: MutableState<Boolean>,
    reason: MutableState<String?>,
    errorMsg: MutableState<String?>,
    note: MutableState<String>,
) {
    TextButton(
        onClick = {
            val r = reason.value
            if (r == null) {
                // With no reason chosen, only the error is set and nothing is sent.
                errorMsg.value = tr("Choose why", "কারণ বাছুন")
            } else {
                // busy disables the button while the cancel runs; onDone runs only on success.
                scope.launch { labCancelRequest(busy, errorMsg, order, r, note, onDone) }
            }
        },
        modifier = Modifier.testTag("lab_cancel_confirm"),
        enabled = !busy.value,
    ) { ButtonContent(busy.value, tr("Cancel order", "অর্ডার বাতিল")) }
}

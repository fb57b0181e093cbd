/*
 * Shows the report dialog's send button and connects it to a remembered ApptReportDialogAction.
 * While busy is true, the button is disabled and its content shows the busy state.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope

internal class ApptReportDialogSend(
    private val scope: CoroutineScope,
    private val appointmentId: String,
    private val onDone: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val pick: MutableState<String>,
    private val more: MutableState<String>
) {

    @Composable
    operator fun invoke() {
        // The states are not keys, because the action holds them by reference and reads their
        // values when invoked.
        val send = remember(scope, appointmentId, onDone) { ApptReportDialogAction(scope, busy, errorMsg, appointmentId, pick, more, onDone) }
        TextButton(
            onClick = send,
            enabled = !busy.value
        ) { ButtonContent(busy.value, tr("Send report", "রিপোর্ট পাঠান")) }
    }
}

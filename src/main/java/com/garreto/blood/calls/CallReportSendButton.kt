/*
 * Sends the complaint in the caller's coroutine scope. Clicking sets busy, which disables the
 * button until busy is reset, so repeated taps cannot start a second send. The button also stays
 * disabled while no reason is chosen.
 */
package com.garreto.blood.calls

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Кнопка отправки жалобы. Неактивна, пока идёт отправка или не выбрана причина.
 */
@Composable
internal fun CallReportSendButton(
    scope: CoroutineScope,
    callId: String,
    onDone: () -> Unit,
    busy: MutableState<Boolean>,
    reason: MutableState<String?>,
    error: MutableState<String?>,
    note: MutableState<String>
) {
    // The reason is copied into r before launching, so the send uses the reason chosen at tap
    // time, while the note is passed as state and read inside CallReportSend.
    TextButton(
        onClick = {
            val r = reason.value
            if (r == null) return@TextButton
            busy.value = true; error.value = null
            scope.launch { CallReportSend(callId, r, note, onDone, error, busy).run() }
        },
        modifier = Modifier.testTag("call_report_send"),
        enabled = !busy.value && reason.value != null,
        content = { CallReportSendContent(busy) }
    )
}

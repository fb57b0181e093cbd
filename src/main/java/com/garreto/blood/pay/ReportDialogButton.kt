/*
 * Builds the report dialog's send button, which launches submitReport in the caller's scope with
 * the shared dialog state. The button stays disabled while busy is true, so a second tap cannot
 * start an overlapping report.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ReportDialogButton(
    scope: CoroutineScope,
    request: PayRequest,
    asUid: String,
    onDone: () -> Unit,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    pick: MutableState<String>,
    note: MutableState<String>
) {
    TextButton(
        {
            // launch returns at once, and busy, errorMsg and onDone are updated later from inside
            // submitReport.
            scope.launch {
                submitReport(busy, errorMsg, request, asUid, pick, note, onDone)
            }
        },
        // The "other" reason needs a note of at least 3 characters.
        enabled = !busy.value && (pick.value != "other" || note.value.trim().length >= 3)
    ) {
        ReportSendButton(busy)
    }
}

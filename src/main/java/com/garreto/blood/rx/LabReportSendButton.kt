/*
 * Shows a Confirm button only when no tests are pending. A click closes the confirmation, clears
 * the partial-send choice and passes all of the entry state to sendReport.
 */
package com.garreto.blood.rx

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LabReportSendButton(
    pending: List<String>,
    scope: CoroutineScope,
    knownSex: String,
    order: LabOrder,
    sentBefore: Boolean,
    onSent: (String) -> Unit,
    confirming: MutableState<Boolean>,
    partialChoice: MutableState<Boolean>,
    lastUnpaid: MutableState<String>,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    rows: SnapshotStateList<EntryRow>,
    sex: MutableState<String>,
    keepRanges: MutableState<Boolean>,
    child: MutableState<Boolean>,
    note: MutableState<String>,
    photos: MutableState<Map<String, String>>,
    cancelledOk: MutableState<Boolean>,
    reason: MutableState<String>,
    valuesOk: MutableState<Boolean>,
    askCancelled: MutableState<String?>,
    askBill: MutableState<String?>,
    askValues: MutableState<String?>,
) {
    // The confirm button only appears once every test has a result.
    if (pending.isEmpty()) {
        // The lambda is rebuilt only when scope, knownSex, order, sentBefore or onSent changes. It
        // holds the state objects themselves, so a click reads their values at that moment. A new
        // holder instance does not rebuild the lambda.
        val onConfirm: () -> Unit = remember(scope, knownSex, order, sentBefore, onSent) {
            {
                // Both flags are cleared before sendReport runs, so the dialog closes and
                // sendReport sees partialChoice as false.
                confirming.value = false
                partialChoice.value = false
                sendReport(
                    scope, lastUnpaid, busy, errorMsg, knownSex, rows,
                    order, sentBefore, sex, keepRanges, child, note, photos,
                    cancelledOk, partialChoice, reason, valuesOk, onSent,
                    askCancelled, askBill, askValues,
                    "",
                )
            }
        }
        TextButton(
            onClick = onConfirm,
            modifier = Modifier.testTag("lab_send_confirm"),
        ) {
            Text("Confirm")
        }
    }
}

/*
 * Renders the "Send anyway" button of the report entry screen. Despite the cancel naming, a click
 * does not drop the report. It clears askCancelled, sets cancelledOk and then calls sendReport
 * with the whole shared form state. All state lives in the caller's MutableState and
 * SnapshotStateList holders, and this class only forwards them. What matters is the order in which
 * it writes fields before handing them to sendReport.
 */
package com.garreto.blood.rx

import androidx.compose.material3.Text
import com.garreto.blood.core.tr
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

/**
 * The constructor stores references to the caller's state holders, so writes made here are seen by
 * whoever owns them.
 */
internal class ReportEntryCancelButton(
    private val scope: CoroutineScope,
    private val knownSex: String,
    private val order: LabOrder,
    private val sentBefore: Boolean,
    private val onSent: (String) -> Unit,
    private val askCancelled: MutableState<String?>,
    private val cancelledOk: MutableState<Boolean>,
    private val lastUnpaid: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val rows: SnapshotStateList<EntryRow>,
    private val sex: MutableState<String>,
    private val keepRanges: MutableState<Boolean>,
    private val child: MutableState<Boolean>,
    private val note: MutableState<String>,
    private val photos: MutableState<Map<String, String>>,
    private val partialChoice: MutableState<Boolean>,
    private val reason: MutableState<String>,
    private val valuesOk: MutableState<Boolean>,
    private val askBill: MutableState<String?>,
    private val askValues: MutableState<String?>
) {

    @Composable
    operator fun invoke() {
        // The lambda is rebuilt only when scope, knownSex, order, sentBefore or onSent changes.
        // The state holders are captured as they are and their values are read when the button is
        // clicked, so a remembered lambda still sees current field values.
        val cancelValue: () -> Unit = remember(
            scope,
            knownSex,
            order,
            sentBefore,
            onSent
        ) {
            {
                onConfirmCancel(
                    askCancelled,
                    cancelledOk,
                    lastUnpaid,
                    scope,
                    busy,
                    errorMsg,
                    knownSex,
                    rows,
                    order,
                    sentBefore,
                    sex,
                    keepRanges,
                    child,
                    note,
                    photos,
                    partialChoice,
                    reason,
                    valuesOk,
                    onSent,
                    askBill,
                    askValues
                )
            }
        }
        TextButton(
            onClick = cancelValue,
            content = { Text(tr("Send anyway", "তবুও পাঠান")) }
        )
    }

    companion object {
        /**
         * Placed in the companion so it captures nothing from the instance; every input arrives as
         * a parameter.
         */
        private fun onConfirmCancel(
            askCancelled: MutableState<String?>,
            cancelledOk: MutableState<Boolean>,
            lastUnpaid: MutableState<String>,
            scope: CoroutineScope,
            
            busy: MutableState<Boolean>,
            errorMsg: MutableState<String?>,
            knownSex: String,
            rows: SnapshotStateList<EntryRow>,
            order: LabOrder,
            
            sentBefore: Boolean,
            sex: MutableState<String>,
            keepRanges: MutableState<Boolean>,
            child: MutableState<Boolean>,
            
            note: MutableState<String>,
            photos: MutableState<Map<String, String>>,
            partialChoice: MutableState<Boolean>,
            reason: MutableState<String>,
            
            valuesOk: MutableState<Boolean>,
            onSent: (String) -> Unit,
            askBill: MutableState<String?>,
            askValues: MutableState<String?>
        ) {
            // Both writes happen before sendReport runs, so it starts with askCancelled already
            // null and cancelledOk, which it also receives as an argument, already true.
            askCancelled.value = null
            cancelledOk.value = true
            // lastUnpaid is passed twice: once as the holder and once as its value read at this
            // moment, at click time.
            sendReport(
                scope,
                lastUnpaid,
                busy,
                errorMsg,
                knownSex,
                rows,
                order,
                sentBefore,
                sex,
                keepRanges,
                child,
                note,
                photos,
                cancelledOk,
                partialChoice,
                reason,
                valuesOk,
                onSent,
                askCancelled,
                askBill,
                askValues,
                lastUnpaid.value
            )
        }
    }
}

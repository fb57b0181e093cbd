package com.garreto.blood.rx

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

/**
 * Button that answers the cancelled-order prompt by closing it, recording the confirmation and
 * sending the report.
 */
internal class ReportEntryCancelButton(
    private val scope: CoroutineScope,
    private val knownSex: String,
    private val order: LabOrder,
    private val sentBefore: Boolean,
    private val onSent: (String) -> Unit,
    private val askCancelled: MutableState<Boolean?>,
    private val cancelledOk: MutableState<Boolean>,
    private val lastUnpaid: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val rows: SnapshotStateList<RxTrack.Row>,
    private val sex: MutableState<String>,
    private val keepRanges: MutableState<Boolean>,
    private val child: MutableState<ChildExtras?>,
    private val note: MutableState<String>,
    private val photos: MutableState<List<SelectedImage>>,
    private val partialChoice: MutableState<Boolean?>,
    private val reason: MutableState<String>,
    private val valuesOk: MutableState<Boolean?>,
    private val askBill: MutableState<BillRequest?>,
    private val askValues: MutableState<ValuesRequest?>
) {

    @Composable
    operator fun invoke() {
        // Only the plain values are remember keys. The MutableState holders are read when clicked,
        // so their current values are used. A different holder instance passed in does not rebuild
        // the lambda.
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
            content = `ComposableSingletons$LabScreensKt`.lambda_19
        )
    }

    companion object {
        /**
         * Takes every piece of state as a parameter, so it captures nothing from the button
         * instance.
         */
        private fun onConfirmCancel(
            askCancelled: MutableState<Boolean?>,
            cancelledOk: MutableState<Boolean>,
            lastUnpaid: MutableState<Boolean>,
            scope: CoroutineScope,
            
            busy: MutableState<Boolean>,
            errorMsg: MutableState<String?>,
            knownSex: String,
            rows: SnapshotStateList<RxTrack.Row>,
            order: LabOrder,
            
            sentBefore: Boolean,
            sex: MutableState<String>,
            keepRanges: MutableState<Boolean>,
            child: MutableState<ChildExtras?>,
            
            note: MutableState<String>,
            photos: MutableState<List<SelectedImage>>,
            partialChoice: MutableState<Boolean?>,
            reason: MutableState<String>,
            
            valuesOk: MutableState<Boolean?>,
            onSent: (String) -> Unit,
            askBill: MutableState<BillRequest?>,
            askValues: MutableState<ValuesRequest?>
        ) {
            // The prompt is closed and cancelledOk set to true before sendReport runs, so
            // sendReport reads the confirmed state.
            askCancelled.value = null
            cancelledOk.value = true
            // The last argument is lastUnpaid's value at click time, passed alongside the holder
            // itself.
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

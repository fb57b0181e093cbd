/*
 * Draws the bill prompt's send button as a composable object: the caller builds it with the
 * dialog's shared state holders and invokes it like a composable lambda. On click it writes
 * askBill and hands every holder, plus the fixed action "send", to sendReport. The MutableState
 * fields belong to the caller, so anything this class or sendReport writes is seen by every
 * composable reading the same holders.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

/** The bill prompt's send button: closes the prompt and sends the report. */
internal class LabBillSendButton(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val knownSex: String,
    private val order: LabOrder,
    private val sentBefore: Boolean,
    private val onSent: (String) -> Unit,
    private val askBill: MutableState<String?>,
    private val lastUnpaid: MutableState<String>,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val errorMsg: androidx.compose.runtime.MutableState<String?>,
    private val rows: SnapshotStateList<EntryRow>,
    private val sex: MutableState<String>,
    private val keepRanges: MutableState<Boolean>,
    private val child: MutableState<Boolean>,
    private val note: MutableState<String>,
    private val photos: MutableState<Map<String, String>>,
    private val cancelledOk: MutableState<Boolean>,
    private val partialChoice: MutableState<Boolean>,
    private val reason: MutableState<String>,
    private val valuesOk: MutableState<Boolean>,
    private val askCancelled: MutableState<String?>,
    private val askValues: MutableState<String?>,
) : @Composable () -> Unit {
    /**
     * Runs inside the caller's composition each time the object is invoked; the button keeps at
     * least 48 dp of height and carries the lab_bill_send test tag.
     */
    @Composable
    override fun invoke() {
        // askBill is set to null before sendReport is called. askBill is still passed on, so
        // sendReport gets the same holder after it has been cleared.
        TextButton(
            onClick = {
                askBill.value = null
                sendReport(scope, lastUnpaid, busy, errorMsg, knownSex, rows, order, sentBefore, sex,
                    keepRanges, child, note, photos, cancelledOk, partialChoice, reason, valuesOk, onSent,
                    askCancelled, askBill, askValues, "send")
            },
            modifier = Modifier.heightIn(min = 48.dp).testTag("lab_bill_send"),
        ) { Text(tr("+ Bill & Send", "+ বিল ও সেন্ড")) }
    }
}

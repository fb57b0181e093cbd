/*
 * Button that answers the unpaid-bill question by holding the report. It clears askBill and
 * resends through sendReport with the bill choice "hold", so a successful send reports "held" to
 * onSent. It only passes its many states through, and sendReport reads and writes them.
 */
package com.garreto.blood.rx

import com.garreto.blood.core.tr
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import org.json.JSONObject

import kotlinx.coroutines.CoroutineScope

@Composable
fun HoldButton(
    scope: CoroutineScope,
    knownSex: String,
    order: LabOrder,
    sentBefore: Boolean,
    onSent: (String) -> Unit,
    askBill: MutableState<String?>,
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
    partialChoice: MutableState<Boolean>,
    reason: MutableState<String>,
    valuesOk: MutableState<Boolean>,
    askCancelled: MutableState<String?>,
    askValues: MutableState<String?>
) {
    // askBill is cleared before the resend so the question closes at once; if the server asks
    // again, sendReport sets it anew. sendReport also stores "hold" in lastUnpaid, so later
    // answers resend with it. The test tag lets UI tests find the button.
    TextButton(
        onClick = {
            askBill.value = null
            sendReport(
                scope, lastUnpaid, busy, errorMsg, knownSex, rows, order, sentBefore,
                sex, keepRanges, child, note, photos, cancelledOk, partialChoice, reason,
                valuesOk, onSent, askCancelled, askBill, askValues, "hold"
            )
        },
        modifier = Modifier.heightIn(min = 48.dp).testTag("lab_bill_hold")
    ) { Text(tr("Hold until paid", "পরিশোধ পর্যন্ত রাখুন")) }
}

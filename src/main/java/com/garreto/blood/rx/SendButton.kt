package com.garreto.blood.rx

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

/**
 * Makes the same sendReport call as HoldButton except for the last argument. Here it is
 * lastUnpaid.value, read when the button is clicked.
 */
@Composable
fun SendButton(
    scope: CoroutineScope,
    knownSex: String,
    order: LabOrder,
    sentBefore: Boolean,
    onSent: (JSONObject?) -> Unit,
    askValues: MutableState<JSONObject?>,
    valuesOk: MutableState<Boolean>,
    lastUnpaid: MutableState<String?>,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    rows: SnapshotStateList<Row>,
    sex: MutableState<String?>,
    keepRanges: MutableState<Boolean>,
    child: MutableState<JSONObject?>,
    note: MutableState<String>,
    photos: MutableState<List<String>>,
    cancelledOk: MutableState<Boolean>,
    partialChoice: MutableState<String?>,
    reason: MutableState<String?>,
    askCancelled: MutableState<JSONObject?>,
    askBill: MutableState<String?>
) {
    // askValues is cleared and valuesOk is set to true before sendReport runs, so the call sees
    // the values as accepted. The 48dp minimum keeps the touch target usable.
    TextButton(
        onClick = {
            askValues.value = null
            valuesOk.value = true
            sendReport(
                scope, lastUnpaid, busy, errorMsg, knownSex, rows, order, sentBefore,
                sex, keepRanges, child, note, photos, cancelledOk, partialChoice, reason,
                valuesOk, onSent, askCancelled, askBill, askValues, lastUnpaid.value
            )
        },
        modifier = Modifier.heightIn(min = 48.dp).testTag("lab_values_send")
    ) { Text(t("send_results")) }
}

/*
 * Sends a lab report to the server and handles its follow-up questions. sendReport runs the
 * network work in a coroutine: it saves kept ranges first and then posts the report. It routes
 * server error codes into the askCancelled, askBill and askValues states, which the buttons in
 * this package clear. SendButton answers the odd-values question by resending with valuesOk set,
 * and trySend checks the rows before the send confirmation is shown.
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

import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.userText
import com.garreto.blood.work.StaffSession
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
fun SendButton(
    scope: CoroutineScope,
    knownSex: String,
    order: LabOrder,
    sentBefore: Boolean,
    onSent: (String) -> Unit,
    askValues: MutableState<String?>,
    valuesOk: MutableState<Boolean>,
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
    askCancelled: MutableState<String?>,
    askBill: MutableState<String?>
) {
    // valuesOk must be true before sendReport runs because the coroutine reads valuesOk.value when
    // it builds the report. The bill choice comes from lastUnpaid, so a report first sent with
    // "hold" is resent with "hold" again.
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
    ) { Text(tr("Values are correct", "মানগুলো ঠিক আছে")) }
}

/**
 * Sends the entered report as the entry dialog does: ranges kept first for an adult and an owner,
 * then the report with the bill choice [unpaid]. The server's questions (cancelled prescription,
 * unpaid bill, odd values) land in their ask states; [onSent] gets "held", "corrected" or "sent".
 */
internal fun sendReport(
    scope: CoroutineScope,
    lastUnpaid: MutableState<String>,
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
    cancelledOk: MutableState<Boolean>,
    partialChoice: MutableState<Boolean>,
    reason: MutableState<String>,
    valuesOk: MutableState<Boolean>,
    onSent: (String) -> Unit,
    askCancelled: MutableState<String?>,
    askBill: MutableState<String?>,
    askValues: MutableState<String?>,
    unpaid: String,
) {
    // The bill choice is remembered so that answering a later question resends with it.
    lastUnpaid.value = unpaid
    // busy is raised inside the coroutine and lowered at the end, whether the send succeeded or
    // failed.
    scope.launch {
        busy.value = true
        errorMsg.value = null
        val failure = try {
            // A sex already known for the patient wins; the selected sex is used only when
            // knownSex is blank.
            val sexUsed = knownSex.ifBlank { sex.value }
            // Ranges are saved only when the user chose to keep them, the patient is not a child
            // and the session is an owner's. If saving fails, the report is not sent and the
            // failure goes to the same handling below.
            if (keepRanges.value && !child.value && !StaffSession.notOwner) {
                val keep = LabEntryRows.toKeep(rows, sexUsed)
                if (keep.isNotEmpty()) {
                    // Split rows also send a map from "code.key" to the sex used; for example, a
                    // row with code CBC and key HGB gives "CBC.HGB" mapped to sexUsed.
                    RxNet.labRanges(
                        keep.map { it.r },
                        keep.filter { it.split }.associate { "${it.r.code}.${it.r.key}" to sexUsed },
                    )
                }
            }
            // Only rows with both a test name and a result are sent, and blank photo entries are
            // dropped. The correction reason goes out only for a report sent before; otherwise an
            // empty string is sent.
            RxNet.labReport(
                order.id,
                rows.filter { it.r.test.isNotBlank() && it.r.result.isNotBlank() }.map { LabEntryRows.item(it) },
                note.value.trim(),
                photos.value.values.filter { it.isNotBlank() },
                cancelledOk.value,
                partialChoice.value,
                if (sentBefore && reason.value.isNotBlank()) reason.value.trim() else "",
                unpaid,
                valuesOk.value,
            )
            null
        } catch (e: Throwable) {
            // Cancelling the scope is rethrown so the coroutine stops. A timeout is a subclass of
            // CancellationException, but it is kept as a failure and shown to the user.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            e
        }
        if (failure == null) {
            // A hold wins over a correction: unpaid "hold" gives "held" even when sentBefore is
            // true.
            onSent(if (unpaid == "hold") "held" else if (sentBefore) "corrected" else "sent")
        } else {
            val message = failure.userText()
            // Only a ServerError carries a code. Any other failure gives null here and lands in
            // errorMsg.
            when ((failure as? ServerError)?.code) {
                "rx_cancelled" -> askCancelled.value = message
                "bill_unpaid" -> askBill.value = message
                "values_check" -> askValues.value = message
                else -> errorMsg.value = message
            }
        }
        busy.value = false
    }
}

/** Checks the rows before the send question: a unit needs a range, and a range's low can't pass its high. */
internal fun trySend(rows: SnapshotStateList<EntryRow>, errorMsg: MutableState<String?>, confirming: MutableState<Boolean>) {
    // The unit check runs first, so when both problems exist only the missing-range message is
    // shown.
    val noRange = rows.firstOrNull { it.r.result.isNotBlank() && LabEntryRows.unitWithoutRange(it) }
    errorMsg.value = noRange?.let { LabSafetyText.unitNeedsRange(it.r.test) }
        ?: rows.firstOrNull { row ->
            val low = row.r.low
            val high = row.r.high
            // Example: a numeric row with low 15 and high 12 yields "<test>: check the normal
            // range". Rows with either bound null are skipped.
            row.numeric && low != null && high != null && low > high
        }?.let { tr("${it.r.test}: check the normal range", "${it.r.test}: মাত্রা দেখে নিন") }
    // confirming is only ever set here, never cleared, so an error leaves it as it was.
    if (errorMsg.value == null) confirming.value = true
}

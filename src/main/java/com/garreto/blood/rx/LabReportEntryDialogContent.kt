/*
 * Renders the body of the lab report send-confirm dialog from values and Compose state holders
 * given by its caller. When invoked, it always shows a caption and a count of written results.
 * When items are still pending, it also lists them and offers two send buttons. Each button routes
 * through a companion function that clears confirming, records the partial-or-full choice in
 * partialChoice, and only then calls sendReport with the same shared state. That order lets
 * sendReport see the choice that was just made.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import kotlinx.coroutines.CoroutineScope

// Content of the lab report send-confirm dialog: a summary of what was written and, when some
// items still have no result, buttons to send the partial report or to send everything.
class LabReportEntryDialogContent(
    private val goes: String,
    private val written: Int,
    private val pending: List<String>,
    private val scope: CoroutineScope,
    private val knownSex: String,
    private val order: LabOrder,
    private val sentBefore: Boolean,
    private val onSent: (String) -> Unit,
    private val confirming: MutableState<Boolean>,
    private val partialChoice: MutableState<Boolean>,
    private val lastUnpaid: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val rows: SnapshotStateList<EntryRow>,
    private val sex: MutableState<String>,
    private val keepRanges: MutableState<Boolean>,
    private val child: MutableState<Boolean>,
    private val note: MutableState<String>,
    private val photos: MutableState<Map<String, String>>,
    private val cancelledOk: MutableState<Boolean>,
    private val reason: MutableState<String>,
    private val valuesOk: MutableState<Boolean>,
    private val askCancelled: MutableState<String?>,
    private val askBill: MutableState<String?>,
    private val askValues: MutableState<String?>,
) {
    /**
     * The instance is called like a function, so a caller can create it with its state and place
     * it inside a dialog as content.
     */
    @Composable
    operator fun invoke() {
        // Children are stacked with 8 dp gaps; nothing here scrolls, so a long pending list simply
        // makes the column taller.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(goes)
            // The count is taken once, at construction; for example, written = 3 gives "3
            // result(s) written" in the first string passed to tr.
            Text(tr("$written result(s) written", "${num(written)}টা ফল লেখা হয়েছে"), fontWeight = FontWeight.SemiBold)
            // With an empty pending list only the summary shows, and neither send path is offered
            // from this content.
            if (pending.isNotEmpty()) {
                // Pending names are joined in list order, so ["CBC", "ESR"] gives "No result yet
                // for: CBC, ESR", drawn in the theme's error color.
                Text(
                    tr("No result yet for: ", "এই পরীক্ষার ফল বাকি: ") + pending.joinToString(", "),
                    color = MaterialTheme.colorScheme.error,
                )
                // The click lambda passes the constructor's fields to the private companion
                // function; the state holders are shared objects, so changes made during the send
                // reach the dialog's owner.
                OutlinedButton(
                    onClick = { sendPartial(confirming, partialChoice, scope, lastUnpaid, busy, errorMsg, knownSex, rows, order, sentBefore, sex, keepRanges, child, note, photos, cancelledOk, reason, valuesOk, onSent, askCancelled, askBill, askValues) },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("lab_send_partial"),
                ) { Text(tr("Send now", "এখনই পাঠান")) }
                // This button calls the same send path as the one above, and the test tags keep
                // the two apart in UI tests.
                OutlinedButton(
                    onClick = { sendAll(confirming, partialChoice, scope, lastUnpaid, busy, errorMsg, knownSex, rows, order, sentBefore, sex, keepRanges, child, note, photos, cancelledOk, reason, valuesOk, onSent, askCancelled, askBill, askValues) },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("lab_send_all"),
                ) { Text(tr("Fill every item & send", "সব আইটেম পূরণ করে পাঠান")) }
            }
        }
    }

    /**
     * These functions take every value as a parameter instead of reading the class fields, and
     * being private they are reachable only from the two buttons.
     */
    companion object {
        // Closes the confirmation, marks the send as partial, then sends the report.
        private fun sendPartial(confirming: MutableState<Boolean>, partialChoice: MutableState<Boolean>, scope: CoroutineScope, lastUnpaid: MutableState<String>, busy: MutableState<Boolean>, errorMsg: MutableState<String?>, knownSex: String, rows: SnapshotStateList<EntryRow>, order: LabOrder, sentBefore: Boolean, sex: MutableState<String>, keepRanges: MutableState<Boolean>, child: MutableState<Boolean>, note: MutableState<String>, photos: MutableState<Map<String, String>>, cancelledOk: MutableState<Boolean>, reason: MutableState<String>, valuesOk: MutableState<Boolean>, onSent: (String) -> Unit, askCancelled: MutableState<String?>, askBill: MutableState<String?>, askValues: MutableState<String?>) {
            confirming.value = false
            // This is set before sendReport runs, and the same holder is passed to it, so the send
            // reads the partial choice already made.
            partialChoice.value = true
            sendReport(scope, lastUnpaid, busy, errorMsg, knownSex, rows, order, sentBefore, sex, keepRanges, child, note, photos, cancelledOk, partialChoice, reason, valuesOk, onSent, askCancelled, askBill, askValues, "")
        }

        // Closes the confirmation, marks the send as full, then sends the report.
        private fun sendAll(confirming: MutableState<Boolean>, partialChoice: MutableState<Boolean>, scope: CoroutineScope, lastUnpaid: MutableState<String>, busy: MutableState<Boolean>, errorMsg: MutableState<String?>, knownSex: String, rows: SnapshotStateList<EntryRow>, order: LabOrder, sentBefore: Boolean, sex: MutableState<String>, keepRanges: MutableState<Boolean>, child: MutableState<Boolean>, note: MutableState<String>, photos: MutableState<Map<String, String>>, cancelledOk: MutableState<Boolean>, reason: MutableState<String>, valuesOk: MutableState<Boolean>, onSent: (String) -> Unit, askCancelled: MutableState<String?>, askBill: MutableState<String?>, askValues: MutableState<String?>) {
            confirming.value = false
            // This is the only difference from sendPartial; sendReport receives an otherwise
            // identical argument list, including the trailing empty string.
            partialChoice.value = false
            sendReport(scope, lastUnpaid, busy, errorMsg, knownSex, rows, order, sentBefore, sex, keepRanges, child, note, photos, cancelledOk, partialChoice, reason, valuesOk, onSent, askCancelled, askBill, askValues, "")
        }
    }
}

/*
 * Shows a lab owner's actions on a reported or held report, and the dialogs that send a held
 * report or take back one posted to the wrong patient. LabOwnerActions uses the order status and
 * two StaffSession permissions to decide which buttons appear. Each button sets a remembered flag,
 * and that flag composes one dialog. Each dialog runs its network call in a coroutine from
 * rememberCoroutineScope and keeps a busy flag that blocks dismissal and a second tap. On success
 * it calls onDone, which clears the flag and calls onChanged; failures stay in the dialog as error
 * text.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.garreto.blood.R
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.userText
import com.garreto.blood.work.StaffSession
import kotlinx.coroutines.launch
import kotlinx.coroutines.TimeoutCancellationException
import kotlin.coroutines.cancellation.CancellationException

/** Lab owner actions on a posted report. [onChanged] is called after a change. */
@Composable
fun LabOwnerActions(o: LabOrder, onChanged: () -> Unit) {
    // Each flag composes one dialog at the end of this function, and that dialog's dismiss and
    // done callbacks clear it again.
    var showEntry by remember { mutableStateOf(false) }
    var showWithdraw by remember { mutableStateOf(false) }
    var showRelease by remember { mutableStateOf(false) }

    // Only reported and held orders have actions; any other status draws nothing.
    if (o.status != "reported" && o.status != "held") return
    val canRelease = StaffSession.can("report")
    val canFix = StaffSession.can("report_fix")
    // Reaching the column needs report_fix, or a held order with report permission. Example: a
    // held order with only report permission shows Send and Change; a reported order with only
    // report permission draws nothing, because correcting also needs report_fix.
    if (!canFix && !(o.status == "held" && canRelease)) return

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // A held order without report permission gets only the take-back button below.
        if (o.status == "held") {
            if (canRelease) {
                SmallAction(tr("Send report", "রিপোর্ট পাঠান"), R.drawable.ic_send,
                    { showRelease = true },
                    Modifier.heightIn(min = 48.dp).testTag("lab_release"), true)
                SmallAction(tr("Change the report", "রিপোর্ট বদলান"), R.drawable.ic_edit,
                    { showEntry = true }, Modifier.heightIn(min = 48.dp))
            }
        } else {
            // On a reported order this button appears only with report_fix, because the check
            // above has already returned otherwise.
            SmallAction(tr("Correct the report", "সংশোধন করুন"), R.drawable.ic_edit,
                { showEntry = true },
                Modifier.heightIn(min = 48.dp).testTag("lab_correct"), true)
        }
        if (canFix) {
            SmallAction(
                tr("Wrong patient's report — take back", "ভুল রোগীর রিপোর্ট — তুলে নিন"),
                R.drawable.ic_close, { showWithdraw = true },
                Modifier.heightIn(min = 48.dp).testTag("lab_withdraw"),
            )
        }
    }

    // Done closes the dialog and then tells the caller through onChanged; dismiss only closes it.
    if (showEntry) LabReportEntryDialog(o, { showEntry = false },
        { showEntry = false; onChanged() })
    if (showWithdraw) LabWithdrawDialog(o, { showWithdraw = false },
        { showWithdraw = false; onChanged() })
    if (showRelease) LabReleaseDialog(o, { showRelease = false },
        onDone = { showRelease = false; onChanged() })
}

/**
 * Sends a held report to the patient. When the server answers that the bill is
 * unpaid or the prescription is cancelled, the dialog asks again and the next
 * try sends anyway.
 */
@Composable
fun LabReleaseDialog(
    order: LabOrder,
    onDismiss: () -> Unit,
    initialCancelledAsk: String? = null,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Starts true when the order already shows a bill due, and a bill_unpaid answer from the
    // server also sets it. While it is true, the request passes send as its second argument.
    var unpaid by remember { mutableStateOf(order.billDue != null) }
    // Non-null after an rx_cancelled answer, or when the caller passes a question. It replaces the
    // dialog text and makes the next request pass true as its third argument.
    var cancelledAsk by remember { mutableStateOf(initialCancelledAsk) }
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    val who = order.patientName.ifBlank { tr("the patient", "রোগী") }
    // A known due amount wins, then the unpaid flag, then the paid wording. A bill_unpaid answer
    // on an order without billDue moves the text from the third wording to the second.
    val line = if (order.billDue != null)
        tr("The bill still asks ${LabReportText.taka(order.billDue.toDouble())}. Send the report anyway?",
            "বিল এখনো ${LabReportText.taka(order.billDue.toDouble())} বাকি। তবু রিপোর্ট পাঠাবেন?")
    else if (unpaid)
        tr("The bill is not paid. Send the report anyway?",
            "বিল বাকি আছে। তবু রিপোর্ট পাঠাবেন?")
    else tr("The bill is paid. Send the report to $who now?",
        "বিল মিটে গেছে। $who-এর কাছে এখন রিপোর্ট পাঠাবেন?")
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        confirmButton = {
            TextButton(
                onClick = {
                    scope.launch {
                        busy = true; errorMsg = null
                        // runCatching also catches coroutine cancellation, so the check below
                        // deals with it before the result is used.
                        val result = runCatching {
                            RxNet.labRelease(order.id,
                                if (unpaid) "send" else "", cancelledAsk != null)
                        }
                        result.exceptionOrNull()?.let { e ->
                            // A cancelled coroutine stops here; a timeout is shown like any failure
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        }
                        result.onSuccess { onDone() }
                        // bill_unpaid and rx_cancelled keep the dialog open for a second tap that
                        // confirms. Any other code, or a failure that is not a ServerError, only
                        // shows its text, and the next tap repeats the same request.
                        result.onFailure { e ->
                            when ((e as? ServerError)?.code) {
                                "bill_unpaid" -> { unpaid = true; errorMsg = e.userText() }
                                "rx_cancelled" -> cancelledAsk = e.userText()
                                else -> errorMsg = e.userText()
                            }
                        }
                        // Also reached on success after onDone; a rethrown cancellation skips it.
                        busy = false
                    }
                },
                enabled = !busy,
                modifier = Modifier.heightIn(min = 48.dp).testTag("lab_release_confirm")
            ) { ButtonContent(busy,
                if (unpaid || cancelledAsk != null)
                    tr("Send anyway", "তবু পাঠান")
                else tr("Send report", "রিপোর্ট পাঠান")) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.heightIn(min = 48.dp), enabled = !busy) {
                Text(tr("Cancel", "বন্ধ"))
            }
        },
        title = { Text(tr("Send report", "রিপোর্ট পাঠান")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Once the cancelled-prescription question is set, it hides the bill line.
                Text(cancelledAsk ?: line)
                ErrorText(errorMsg)
            }
        },
    )
}

/** Takes back a report posted to the wrong patient; it leaves the doctor and
 *  patient pages at once. */
@Composable
fun LabWithdrawDialog(order: LabOrder, onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    var reason by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        properties = DialogProperties(dismissOnClickOutside = reason.isBlank()),
        confirmButton = {
            TextButton(
                onClick = {
                    scope.launch {
                        busy = true; errorMsg = null
                        // The reason is sent trimmed, matching the length check on the button.
                        val result = runCatching { RxNet.labWithdraw(order.id, reason.trim()) }
                        result.exceptionOrNull()?.let { e ->
                            // A cancelled coroutine stops here; a timeout is shown like any failure
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        }
                        result.onSuccess { onDone() }
                        result.onFailure { e -> errorMsg = e.userText() }
                        busy = false
                    }
                },
                enabled = !busy && reason.trim().length >= 3,
                modifier = Modifier.heightIn(min = 48.dp).testTag("lab_withdraw_confirm")
            ) { ButtonContent(busy, tr("Take back", "তুলে নিন")) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.heightIn(min = 48.dp), enabled = !busy) {
                Text(tr("Cancel", "বন্ধ"))
            }
        },
        title = { Text(tr("Take back the report", "রিপোর্ট তুলে নিন")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(tr("It leaves the patient's page and the doctor's view at once. It stays in your records with your reason.",
                    "রোগীর পাতা আর ডাক্তারের দেখা থেকে সাথে সাথে সরে যাবে। আপনার কাছে কারণসহ থাকবে।"))
                OutlinedTextField(
                    value = reason, onValueChange = { reason = it.take(300) },
                    modifier = Modifier.fillMaxWidth().testTag("lab_withdraw_reason"),
                    label = { Text(tr("Reason", "কারণ")) },
                )
                ErrorText(errorMsg)
            }
        },
    )
}

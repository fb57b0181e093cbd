package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.calls.CallWindows
import com.garreto.blood.calls.openAppointmentCall
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.doctor.Appointment
import com.garreto.blood.pay.PaySheet

/** The patient's online (video) panel of an appointment, with its claim and report dialogs. */
@Composable
internal fun PatientOnlinePanel(a: Appointment, onChanged: () -> Unit) {
    val claiming = remember { mutableStateOf(false) }
    val reported = remember(a.id) { mutableStateOf(a.absentReported) }
    val reporting = remember { mutableStateOf(false) }
    val scheme = MaterialTheme.colorScheme
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = scheme.surfaceContainerLow) {
        PatientOnlinePanelContent(a.pay, a.pay.view, a.status, a.id, onChanged, scheme, a.date, a.start, null,
            claiming, reported, reporting)()
    }
    if (claiming.value) PayClaimDialog(a.id, { claiming.value = false }) { claiming.value = false; onChanged() }
    if (reporting.value) ApptReportDialog(a.id, { reporting.value = false }) { reporting.value = false; reported.value = true }
}

/** The doctor's or assistant's online panel of an appointment: the fee check and its answer. */
@Composable
fun StaffOnlinePanel(appointmentId: String, status: String, date: Long, mode: String, pay: OnlinePay, onChanged: () -> Unit, canSend: Boolean) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    // true: "Fee received" asked, false: "Not received" asked, null: nothing asked.
    val asking = remember { mutableStateOf<Boolean?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val ticked = remember { mutableStateOf<Set<String>>(emptySet()) }
    val reason = remember { mutableStateOf("") }
    val scheme = MaterialTheme.colorScheme
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = scheme.surfaceContainerLow) {
        StaffOnlinePanelContent(pay.view, pay, canSend, appointmentId, status, date, mode, null, scheme, busy, asking, errorMsg)
    }
    when (asking.value) {
        true -> FormDialog(tr("Fee received?", "ফি পেয়েছেন?"), { if (!busy.value) asking.value = null },
            { StaffOnlinePanelBody(pay, ticked, errorMsg)() },
            { StaffOnlinePanelConfirm(scope, appointmentId, onChanged, busy, ticked, errorMsg, asking)() },
            { StaffOnlinePanelCancelButton(asking, busy)() })
        false -> FormDialog(tr("Not received?", "পাননি?"), { if (!busy.value) asking.value = null },
            { StaffOnlinePanelReasonField(reason)() },
            { StaffOnlinePanelRejectButton(scope, appointmentId, onChanged, busy, errorMsg, reason, asking)() },
            { StaffOnlinePanelCancelButton(asking, busy)() })
        null -> {}
    }
}

/** "I've paid": the TrxID of the bKash payment, sent to the doctor. */
@Composable
internal fun PayClaimDialog(appointmentId: String, onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val trx = remember { mutableStateOf("") }
    FormDialog(tr("I've paid", "টাকা দিয়েছি"), { if (!busy.value) onDismiss() },
        { PayClaimFields(trx, errorMsg).Content() },
        { PayClaimSubmitButton(scope, appointmentId, onDone, busy, errorMsg, trx).Content() },
        { TextButton(onDismiss, enabled = !busy.value) { Text(tr("Cancel", "বাতিল")) } })
}

/** Report a paid online visit that did not happen. */
@Composable
internal fun ApptReportDialog(appointmentId: String, onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val reasons = listOf(
        tr("The doctor didn't join the call", "ডাক্তার কলে আসেননি"),
        tr("The call ended too soon", "কল খুব তাড়াতাড়ি শেষ হয়ে গেছে"),
        tr("Something else", "অন্য কিছু"),
    )
    val pick = remember { mutableStateOf(reasons.first()) }
    val more = remember { mutableStateOf("") }
    FormDialog(tr("Report this appointment", "এই অ্যাপয়েন্টমেন্ট রিপোর্ট করুন"), { if (!busy.value) onDismiss() },
        { ApptReportDialogBody(reasons, pick, more, errorMsg)() },
        { ApptReportDialogSend(scope, appointmentId, onDone, busy, errorMsg, pick, more)() },
        { TextButton(onDismiss, enabled = !busy.value) { Text(tr("Cancel", "বাতিল")) } })
}

/** The reason the server asks for when a paid online booking is cancelled. */
@Composable
internal fun OnlineCancelReasonDialog(onDismiss: () -> Unit, onSend: (String) -> Unit) {
    val reason = remember { mutableStateOf("") }
    FormDialog(tr("Why cancel?", "কেন বাতিল?"), onDismiss,
        { CancelReasonContent(reason)() },
        { CancelReasonSendButton(onSend, reason)() },
        { TextButton(onDismiss) { Text(tr("Back", "ফিরে যান")) } })
}

/** The fee state of an online visit as a small tag. */
@Composable
internal fun PayStateTag(pay: OnlinePay, forAdmin: Boolean = false) {
    val cs = MaterialTheme.colorScheme
    val (bg, fg) = when (pay.view) {
        PayView.PAID -> cs.tertiaryContainer to cs.onTertiaryContainer
        PayView.REJECTED -> cs.errorContainer to cs.onErrorContainer
        else -> cs.secondaryContainer to cs.onSecondaryContainer
    }
    Tag(OnlineText.payLabel(pay.view, forAdmin), bg, fg)
}

/** Join the video call while its window is open; before that, when it will open. */
@Composable
internal fun VideoJoinBox(appointmentId: String, status: String, date: Long, start: String, now: Long?) {
    val context = LocalContext.current
    val at = now ?: System.currentTimeMillis()
    if (CallWindows.canJoin(status, date, start, at)) {
        Button({ openAppointmentCall(context, appointmentId) }, Modifier.fillMaxWidth().testTag("appt_join")) { Text(OnlineText.JOIN) }
    } else CallWindows.joinOpensAt(status, date, start, at)?.let { opensAt ->
        SmallNote("${OnlineText.WAIT} (${Rules.formatDayDhaka(opensAt)}, ${Rules.formatTime(opensAt)})")
    }
}

/** The fee of an online visit paid through its pay request. */
@Composable
internal fun OnlineFeeSheet(appointmentId: String, pay: OnlinePay, onChanged: () -> Unit) {
    PaySheet(pay.asRequest(appointmentId), null) { onChanged() }
}

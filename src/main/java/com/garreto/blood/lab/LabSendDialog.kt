package com.garreto.blood.lab

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.garreto.blood.core.cancelVerb
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.rx.LabOrder

/**
 * Sends tests to a lab, or changes the time of a home visit ([change] set): the body is
 * [LabSendDialog2], the confirm button [LabSendDialogContent], which hands the optional home
 * request to [onSend].
 */
@Composable
fun LabSendDialog(
    title: String,
    header: String?,
    headerBold: Boolean,
    homeFee: Int?,
    presetAddr: String,
    presetPhone: String,
    profilePhone: String,
    onDismiss: () -> Unit,
    change: LabHome? = null,
    onSend: suspend (HomeRequest?) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // A change is always a home visit and starts from the visit's own details.
    val home = remember { mutableStateOf(change != null) }
    val address = remember { mutableStateOf(change?.address ?: presetAddr) }
    val phone = remember { mutableStateOf(change?.phone ?: presetPhone.ifBlank { profilePhone }) }
    val day = remember {
        mutableIntStateOf(change?.let { ((it.date - LabPriceText.today()) / 86400000L).toInt().coerceIn(0, 2) } ?: 0)
    }
    val slot = remember { mutableStateOf(change?.slot) }
    val note = remember { mutableStateOf(change?.note.orEmpty()) }
    // Today's slots that have ended are not offered; a picked slot that has ended counts as none.
    val slots = LabPriceText.SLOTS.filterNot { LabPriceText.slotPassed(day.intValue, it) }
    val pickedSlot = slot.value?.takeIf { it in slots }
    FormDialog(
        title, { if (!busy.value) onDismiss() },
        { LabSendDialog2(header, headerBold, change, homeFee, slots, pickedSlot, home, address, phone, day, slot, note, errorMsg)() },
        { LabSendDialogContent(scope, onSend, pickedSlot, busy, errorMsg, home, address, phone, day, note, change)() },
        { TextButton(onClick = onDismiss, enabled = !busy.value) { Text(cancelVerb()) } },
    )
}

/** Asks before a home visit is dropped: the patient then takes the sample to the lab. */
@Composable
fun HomeCancelDialog(order: LabOrder, onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = { if (!busy.value) onDismiss() },
        confirmButton = { HomeCancelDialogContent(scope, order, onDone, busy, errorMsg)() },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy.value) { Text(tr("Keep the visit", "বাসায় আসুক")) } },
        title = { Text(tr("No home visit?", "বাসায় আসতে হবে না?")) },
        text = {
            Column {
                Text(tr("The lab is told not to come; take the sample to the lab yourself.",
                    "ল্যাবকে জানানো হবে আসতে হবে না; নমুনা নিজে ল্যাবে নিয়ে যান।"))
                ErrorText(errorMsg.value)
            }
        },
    )
}

/*
 * Renders an editor for one lab's opening hours and saves them. Local state is seeded from
 * LabHours.of(l) and holds a 24-hour flag and two time strings. The time buttons set a picker
 * selector, which shows TimePickerPopup after the column, and the popup's result is written back
 * into those strings. Save validates the values, then calls RxNet.labSave in a coroutine,
 * reporting failure through err and success through info and onSaved.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.TimePickerPopup
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Weekdays
import com.garreto.blood.rx.Lab
import com.garreto.blood.rx.LabHours
import com.garreto.blood.rx.RxNet
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Lab opening hours: a 24-hours switch + opens/closes time buttons,
 * taps open the shared TimePickerPopup. Save sends the whole lab back
 * through the lab-save call with the structured hours. Old free-text
 * hours are shown as a hint when no structured value exists.
 */
@Composable
internal fun LabHoursPart(l: Lab, onSaved: () -> Unit) {
    val scope = rememberCoroutineScope()
    // A null result means the lab has no structured hours, so the fields start empty or false and
    // the free-text hint below can appear.
    val existing = remember(l) { LabHours.of(l) }
    // Keyed on l, so these three values are re-seeded whenever a different lab value arrives, for
    // example after onSaved makes the caller pass a refreshed lab.
    var open24 by remember(l) { mutableStateOf(existing?.open24 ?: false) }
    var openAt by remember(l) { mutableStateOf(existing?.openAt ?: "") }
    var closeAt by remember(l) { mutableStateOf(existing?.closeAt ?: "") }
    // Not keyed on l, unlike the fields above, so this state and the busy, err and info states
    // below survive a change of lab value.
    var picking by remember { mutableIntStateOf(0) } // 1 = open, 2 = close
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    var info by remember { mutableStateOf<String?>(null) }
    Column(
        Modifier.fillMaxWidth().padding(vertical = 4.dp).testTag("lab_hours_part"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            tr("Opening hours", "খোলার সময়"),
            style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold,
        )
        // The old free text appears only when no structured value could be read from the lab.
        if (existing == null && l.hours.isNotBlank()) {
            SmallNote(tr("Earlier text: ", "আগের লেখা: ") + l.hours
                + tr(" — pick the times", " — সময় বেছে দিন"))
        }
        // Turning the switch on only hides the time buttons and does not clear openAt or closeAt,
        // so turning it off again shows the earlier picks.
        QuickSwitch(
            tr("Open 24 hours", "২৪ ঘণ্টা খোলা"), null, open24,
            { open24 = it; info = null }, tag = "lab_open24",
        )
        if (!open24) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedButton(
                    onClick = { picking = 1 },
                    modifier = Modifier.heightIn(min = 48.dp).testTag("lab_open_at"),
                ) { Text(tr("Opens ", "খোলে ") + (if (openAt.isBlank()) "—" else Weekdays.time(openAt))) }
                OutlinedButton(
                    onClick = { picking = 2 },
                    modifier = Modifier.heightIn(min = 48.dp).testTag("lab_close_at"),
                ) { Text(tr("Closes ", "বন্ধ ") + (if (closeAt.isBlank()) "—" else Weekdays.time(closeAt))) }
            }
        }
        ErrorText(err)
        InfoText(info)
        Button(
            onClick = {
                LabHours.error(open24, openAt, closeAt)?.let { err = it; return@Button }
                if (!open24 && openAt.isBlank()) {
                    // Reached only after LabHours.error returned null; a blank opening time still
                    // stops the save before any network call.
                    err = tr("Pick both the opening and the closing time",
                        "খোলা আর বন্ধের সময় দুটোই দিন"); return@Button
                }
                err = null; busy = true; info = null
                scope.launch {
                    // With 24-hour opening, empty times are sent, whatever openAt and closeAt
                    // still hold.
                    val hours = if (open24) LabHours.Value(true, "", "")
                    else LabHours.Value(false, openAt, closeAt)
                    try {
                        // The lab's other fields go back unchanged along with the new hours.
                        RxNet.labSave(
                            l.facilityId, l.name, l.district, l.upazilaId,
                            l.address, l.licenseNo, l.phone, hours, l.homeCollection,
                            emptyMap(),
                        )
                    } catch (c: CancellationException) {
                        // Cancellation is rethrown so that scope cancellation propagates instead
                        // of being shown as a save error.
                        throw c
                    } catch (e: Throwable) {
                        // Clearing busy re-enables the button, and the return skips the success
                        // steps.
                        err = userText(e); busy = false; return@launch
                    }
                    // Info is set before onSaved, and because info is not keyed on l, the message
                    // stays visible even if the caller supplies a new lab.
                    info = tr("Saved", "সেভ হয়েছে")
                    onSaved()
                    busy = false
                }
            },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("lab_hours_save"),
            enabled = !busy,
        ) { ButtonContent(busy, tr("Save", "সেভ করুন")) }
    }
    // The picker is shown while picking is 1 (opening) or 2 (closing), and dismissing it resets
    // picking to 0.
    if (picking != 0) {
        val initial = if (picking == 1) openAt else closeAt
        // Seeds the picker from the stored string. For example, "09:30" gives hour 9 and minute
        // 30, while a blank opening time splits to [""], so it falls back to hour 8 (22 for
        // closing) and minute 0.
        val parts = initial.split(":")
        TimePickerPopup(
            initialHour = parts.getOrNull(0)?.toIntOrNull() ?: if (picking == 1) 8 else 22,
            initialMinute = parts.getOrNull(1)?.toIntOrNull() ?: 0,
            onPicked = { h, m ->
                if (picking == 1) openAt = Weekdays.hhmm(h, m)
                else closeAt = Weekdays.hhmm(h, m)
                info = null
            },
            onDismiss = { picking = 0 },
            title = if (picking == 1) tr("Opens at", "খোলে") else tr("Closes at", "বন্ধ হয়"),
        )
    }
}

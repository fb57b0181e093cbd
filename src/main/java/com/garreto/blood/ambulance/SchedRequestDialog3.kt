/*
 * Builds the scheduled ambulance request form as one column whose fields all read and write state
 * held by the caller. The day and time buttons only raise the pickDay and pickTime flags, so the
 * caller must watch those flags, show the pickers and write the picks back into day, hour and
 * minute. Choosing a pickup location or a destination, from the field or from the choice chips,
 * clears errorMsg so a stale message goes away once the input changes. Validation stays outside:
 * phoneOk and tried only decide whether the phone field is drawn as an error.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.work.QuickSwitch
import java.util.Locale

/**
 * The form keeps no remembered state of its own, so every value lasts only as long as the caller's
 * holders do. The phone field shows as an error only when tried is true and phoneOk is false.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun SchedRequestForm(
    car: Ambulance,
    loc: MutableState<AmbLocation>,
    phoneOk: Boolean,
    phone: MutableState<String>,
    dest: MutableState<Dest?>,
    recent: List<Dest>,
    weekly: MutableState<Boolean>,
    oxygen: MutableState<Boolean>,
    note: MutableState<String>,
    pickDay: MutableState<Boolean>,
    day: MutableState<Long?>,
    pickTime: MutableState<Boolean>,
    hour: MutableState<Int?>,
    minute: MutableState<Int?>,
    errorMsg: MutableState<String?>,
    tried: MutableState<Boolean>,
    nearby: MutableState<List<Dest>>,
    times: MutableIntState
) {
        Column(Modifier.testTag("sched_form"),
            verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            Text(carLabel(car), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Tapping either button only sets its open flag to true, and nothing here sets it
                // back to false.
                DayDropdown("sched_day", pickDay, day)
                TimeDropdown("sched_time", pickTime, hour, minute)
            }
            SmallNote(SchedForm.ahead())
            Text(SchedForm.pickup(), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            // A new pickup location clears any shown error
            LocationInput(
                loc.value, { picked: AmbLocation ->
                    loc.value = picked
                    errorMsg.value = null
                }, tried.value,
                false, true)
            OutlinedTextField(
                value = phone.value,
                onValueChange = { s ->
                    // Keep only digits and '+', at most 15 characters
                    val sb = StringBuilder()
                    for (ch in s) {
                        // Character.isDigit also accepts non-ASCII Unicode digits, so those pass
                        // the filter too. '+' is kept at any position and any number of times. For
                        // example, "+880 17-12" becomes "+8801712".
                        if (Character.isDigit(ch) || ch == '+') {
                            // Filtering runs before take(15), so a long paste keeps the first 15
                            // accepted characters and not the first 15 typed ones.
                            sb.append(ch)
                        }
                    }
                    phone.value = sb.toString().take(15)
                },
                singleLine = true,
                isError = tried.value && !phoneOk,
                label = { Text(tr("Your phone", "আপনার ফোন")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth(1f).testTag("sched_phone")
            )
            // loc.value is read again on each recomposition, so a new pickup passes its new
            // district and point to the destination field.
            DestField(
                tr("Where to go", "\u0995\u09cb\u09a5\u09be\u09af\u09bc \u09af\u09be\u09ac\u09c7\u09a8"),
                loc.value.district,
                loc.value.point,
                dest.value,
                { picked: Dest? ->
                    dest.value = picked
                    errorMsg.value = null
                },
                tried.value,
                "sched_dest"
            )
            // This callback takes a non-null Dest, so a chip can replace the destination but
            // cannot clear it, unlike the DestField callback.
            DestChoices(nearby.value, recent, dest.value, { picked: Dest ->
                dest.value = picked
                errorMsg.value = null
            })
            // Switching weekly off hides the count chips but leaves times unchanged, so the last
            // count is still there if the switch is turned back on.
            QuickSwitch(SchedForm.weekly(), null, weekly.value, { weekly.value = it }, tag = "sched_weekly")
            if (weekly.value) {
                Text(SchedForm.howMany(), style = MaterialTheme.typography.labelLarge)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The chips cover only 2 to 8. If times holds any other value, no chip shows
                    // as selected.
                    for (n in SchedForm.TIMES) {
                        // Tapping the chip that is already selected sets the same value again, so
                        // a chip cannot be unselected this way.
                        FilterChip(
                            selected = times.intValue == n,
                            onClick = { times.intValue = n },
                            label = { Text(n.toString()) },
                            modifier = Modifier.testTag("sched_times_" + n)
                        )
                    }
                }
            }
            CheckLine(oxygen.value, tr("Oxygen needed", "\u0985\u0995\u09cd\u09b8\u09bf\u099c\u09c7\u09a8 \u09b2\u09be\u0997\u09ac\u09c7"), "sched_oxygen_check", { oxygen.value = it })
            // take(200) cuts longer input, such as a long paste, down to its first 200 characters
            // instead of rejecting it.
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it.take(200) },
                label = { Text(SchedForm.note()) },
                modifier = Modifier.fillMaxWidth(1f).testTag("sched_note")
            )
            Text(SchedForm.info(), style = MaterialTheme.typography.bodyMedium)
            // Only location and destination picks clear this message, while edits to phone,
            // weekly, oxygen, count or note leave it shown.
            ErrorText(errorMsg.value)
        }
}

/** The day button: shows the picked day, and opens the date picker through [open]. */
@Composable
internal fun DayDropdown(tag: String, open: MutableState<Boolean>, day: MutableState<Long?>) {
    // While day is null the button shows the SchedForm.day() label, and once it is set the Long is
    // passed unchanged to Rules.formatDate.
    OutlinedButton(onClick = { open.value = true }, modifier = Modifier.heightIn(min = 48.dp).testTag(tag)) {
        Text(day.value?.let { Rules.formatDate(it) } ?: SchedForm.day())
    }
}

/** The time button: shows the picked time, and opens the time picker through [open]. */
@Composable
internal fun TimeDropdown(tag: String, open: MutableState<Boolean>, hour: MutableState<Int?>, minute: MutableState<Int?>) {
    // Both parts must be non-null for a time to show, so if only the hour is set the button still
    // shows the placeholder.
    val h = hour.value
    val m = minute.value
    OutlinedButton(onClick = { open.value = true }, modifier = Modifier.heightIn(min = 48.dp).testTag(tag)) {
        // Locale.US keeps the padded digits ASCII whatever the device locale is, so hour 9 and
        // minute 5 become "09:05" before reaching num.
        Text(if (h != null && m != null) num(String.format(Locale.US, "%02d:%02d", h, m)) else SchedForm.time())
    }
}

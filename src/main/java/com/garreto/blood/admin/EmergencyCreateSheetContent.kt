/*
 * Renders a form where an admin enters a hospital, a district, bag counts per blood group, a reach
 * radius, an active period, a contact number and a note, then validates them and sends the appeal.
 * The caller owns every state holder and passes it in, so this composable only reads and writes
 * them, and the values persist across recompositions. On submit, the bag counts are turned into a
 * JSON object and the fields are checked in a fixed order. Only when every check passes is
 * sendEmergencyAppeal launched in the caller's scope. While busy is true the button is disabled.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.settings.ChipRows

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

// Body of the admin's create-emergency-request bottom sheet.
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.EmergencyCreateSheetContent(
    scope: CoroutineScope,
    onSent: (String) -> Unit,
    hospital: MutableState<String>,
    pickDistrict: MutableState<Boolean>,
    district: MutableState<Any?>,
    bags: SnapshotStateMap<String, String>,
    radius: MutableIntState,
    hours: MutableIntState,
    phone: MutableState<String>,
    note: MutableState<String>,
    confirmed: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    // The column scrolls because the sheet can be taller than the screen, and spacedBy(12.dp) puts
    // the same gap between every field.
    Column(
        Modifier.fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = tr("Emergency appeal", "জরুরি আবেদন"),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        // Each edit is cut to 120 characters, so longer pasted text is truncated rather than
        // rejected; phone and note follow the same pattern with 20 and 300.
        OutlinedTextField(
            value = hospital.value,
            onValueChange = { hospital.value = it.take(120) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(tr("Hospital", "হাসপাতাল")) },
            singleLine = true
        )
        // The button only raises the pickDistrict flag. The district value itself is written
        // outside this function.
        OutlinedButton(
            onClick = { pickDistrict.value = true },
            modifier = Modifier.fillMaxWidth()
        ) {
            DistrictChipsContent(district)
        }
        Text(
            text = tr(
                "Bags needed",
                "কোন গ্রুপে কত ব্যাগ"
            ),
            style = MaterialTheme.typography.labelLarge
        )
        // At most four bag entries sit in each row before the row wraps.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            maxItemsInEachRow = 4
        ) {
            // Counts are kept as strings, so blank or partly typed entries are allowed and are
            // parsed only when Send is pressed.
            BagsContent(bags)
        }
        Text(
            text = tr("How far", "কত দূর পর্যন্ত"),
            style = MaterialTheme.typography.labelLarge
        )
        // The selected set holds just the current radius as text, for example setOf("25"). The tap
        // callback parses the chosen label back to an Int.
        ChipRows(
            listOf("10", "25", "50"),
            setOf(radius.intValue.toString()),
            3,
            { tr("$it km", "${num(it.toInt())} কিমি") },
            { radius.intValue = it.toInt() }
        )
        Text(
            text = tr("For how long", "কতক্ষণ চালু থাকবে"),
            style = MaterialTheme.typography.labelLarge
        )
        // Works like the radius chips, with hours stored as an Int taken from the chosen label.
        ChipRows(
            listOf("6", "12", "24", "48"),
            setOf(hours.intValue.toString()),
            4,
            { tr("$it h", "${num(it.toInt())} ঘণ্টা") },
            { hours.intValue = it.toInt() }
        )
        // The phone keyboard is only an input hint; at submit the number is checked only for being
        // non-blank.
        OutlinedTextField(
            value = phone.value,
            onValueChange = { phone.value = it.take(20) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(tr("Contact mobile", "যোগাযোগের মোবাইল")) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true
        )
        OutlinedTextField(
            value = note.value,
            onValueChange = { note.value = it.take(300) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(tr("Note", "নোট")) }
        )
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The appeal cannot be sent unless this box is ticked.
            Checkbox(
                checked = confirmed.value,
                onCheckedChange = { confirmed.value = it }
            )
            Text(
                text = tr(
                    "I have spoken to the hospital blood bank",
                    "হাসপাতালের ব্লাড ব্যাংকের সাথে কথা বলে নিশ্চিত হয়েছি"
                ),
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // A valid submit sets errorMsg to null, which clears any earlier message.
        ErrorText(errorMsg.value)
        // Disabling the button while busy is true stops a second send from starting during the
        // first.
        Button(
            onClick = {
                // Only groups with a positive bag count go into the request.
                val payload = JSONObject()
                for ((group, count) in bags) {
                    // toIntOrNull gives null for blank or non-numeric text, and takeIf drops zero
                    // and negatives; "3" becomes 3, while "0", "" and "x" are all skipped.
                    val bagCount = count.toIntOrNull()?.takeIf { it > 0 }
                    if (bagCount != null) {
                        payload.put(group, bagCount)
                    }
                }
                errorMsg.value = when {
                    // The checks run top to bottom and only the first failure is shown, so a blank
                    // hospital is reported even when other fields are also missing. The payload is
                    // built first so that the bag check can use it.
                    hospital.value.isBlank() -> tr(
                        "Write the hospital",
                        "হাসপাতালের নাম লিখুন"
                    )
                    district.value == null -> tr(
                        "Choose a district",
                        "জেলা বেছে নিন"
                    )
                    // An empty payload means no group had a positive count.
                    payload.length() == 0 -> tr(
                        "Enter bags for at least one group",
                        "অন্তত একটা গ্রুপে কত ব্যাগ লাগবে দিন"
                    )
                    // isBlank treats a value made only of spaces as missing.
                    phone.value.isBlank() -> tr(
                        "Enter the contact mobile",
                        "যোগাযোগের মোবাইল নম্বর দিন"
                    )
                    !confirmed.value -> tr(
                        "Tick that you have spoken to the blood bank",
                        "ব্লাড ব্যাংকের সাথে কথা বলেছেন — টিক দিন"
                    )
                    else -> null
                }
                if (errorMsg.value == null) {
                    // The send runs in the caller's scope, so it lives as long as that scope and
                    // not just this click. The state holders are passed rather than their values,
                    // so the send reads whatever they hold when it runs.
                    scope.launch {
                        sendEmergencyAppeal(
                            busy,
                            payload,
                            hospital,
                            district,
                            radius,
                            hours,
                            phone,
                            note,
                            onSent,
                            errorMsg
                        )
                    }
                }
            },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = !busy.value,
            shape = RoundedCornerShape(12.dp)
        ) {
            // The button's label is drawn from the current busy state.
            BusyContent(busy)
        }
    }
}

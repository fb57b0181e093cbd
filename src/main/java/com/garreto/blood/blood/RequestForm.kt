/*
 * Provides stateless input pieces for the request forms: a bag-count chip row, a hospital text
 * field, date and time buttons, two labelled switches, and a chip row of blood components. Each
 * piece shows the value it is given and reports changes through its callback, so the caller owns
 * the form data and must pass updated values back for the screen to change. The date and time
 * buttons only call the caller's picker callbacks. Every interactive part gets at least 48 dp of
 * height and a test tag.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.BloodComponent
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.doctor.Hospital

/** The fields shared by the new-request and edit-request forms. */

/** One to four bags, one chip each. */
@Composable
fun BagsPicker(bags: Int, onBagsChange: (Int) -> Unit) {
    Text(tr("Bags needed", "কত ব্যাগ লাগবে"))
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The range is fixed at 1..4; a bags value outside it leaves every chip unselected.
        for (n in 1..4) {
            FilterChip(selected = bags == n, onClick = { onBagsChange(n) }, label = { Text(num(n)) },
                modifier = Modifier.heightIn(min = 48.dp).testTag("bags_$n"))
        }
    }
}

/**
 * The hospital's name, with the district as a hint. The app is served no list of hospitals, so
 * [onHospitalResolved] is kept for its callers and nothing resolves here.
 */
@Composable
fun HospitalField(
    value: String,
    onValueChange: (String) -> Unit,
    districtHintBn: String?,
    @Suppress("UNUSED_PARAMETER") onHospitalResolved: (Hospital) -> Unit = {},
) {
    // Input is cut to its first 120 characters before onValueChange, so longer pasted text is
    // silently truncated. When districtHintBn is null, supportingText is null and the field shows
    // no helper line.
    OutlinedTextField(
        value, { onValueChange(it.take(120)) }, Modifier.fillMaxWidth().testTag("hospital"),
        label = { Text(tr("Hospital", "হাসপাতাল")) },
        supportingText = districtHintBn?.let { { Text(it) } },
        singleLine = true,
    )
}

/** The day and the time the blood is needed by; each button opens its picker. */
@Composable
fun DateTimeFields(date: Long, hour: Int?, minute: Int?, onPickDate: () -> Unit, onPickTime: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onPickDate, Modifier.weight(1f).heightIn(min = 48.dp).testTag("needed_date")) {
            // A date of 0 or less counts as not picked and shows the prompt instead.
            Text(if (date > 0L) Rules.formatDate(date) else tr("Pick the date", "তারিখ বেছে নিন"))
        }
        OutlinedButton(onPickTime, Modifier.weight(1f).heightIn(min = 48.dp).testTag("needed_time")) {
            // The time shows only when both hour and minute are set, zero-padded before num; for
            // example, 9 and 5 give "09:05".
            Text(if (hour != null && minute != null) num("%02d:%02d".format(hour, minute)) else tr("Pick the time", "সময় বেছে নিন"))
        }
    }
}

/**
 * Both switch composables are one SwitchRow each and differ only in label, state, callback and
 * test tag.
 */
@Composable
fun UrgentSwitch(urgentOn: Boolean, onUrgentChange: (Boolean) -> Unit) =
    SwitchRow(tr("Urgent", "জরুরি"), urgentOn, onUrgentChange, "urgent")

@Composable
fun TravelFareSwitch(travelFareOffered: Boolean, onTravelFareChange: (Boolean) -> Unit) =
    SwitchRow(tr("I'll pay the donor's travel fare", "ডোনারের যাতায়াত খরচ দেব"), travelFareOffered, onTravelFareChange, "travel_fare")

@Composable
private fun SwitchRow(label: String, on: Boolean, onChange: (Boolean) -> Unit, tag: String) {
    // The label takes the remaining width so the switch sits at the row's end. Only the Switch
    // carries the tag, so tests toggle it rather than the row.
    Row(Modifier.fillMaxWidth().heightIn(min = 48.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(on, onChange, Modifier.testTag(tag))
    }
}

/** One chip a blood component; donors are matched to the chosen one. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ComponentChips(selected: String, onSelect: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Chips follow the order of BloodComponent.ALL, each tagged with its component; a selected
        // value not in that list highlights no chip.
        for (c in BloodComponent.ALL) {
            FilterChip(selected = selected == c, onClick = { onSelect(c) }, label = { Text(BloodComponent.label(c)) },
                modifier = Modifier.heightIn(min = 48.dp).testTag("component_$c"))
        }
    }
}

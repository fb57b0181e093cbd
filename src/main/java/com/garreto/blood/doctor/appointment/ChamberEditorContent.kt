/*
 * Draws the editing form for one Chamber and reports every edit by passing onChange a modified
 * copy of c, so the caller owns the state and must feed the new value back in for the form to
 * change. The only local state is whether the district dialog is open. The header depends on the
 * chamber kind: online, custom typed hospital, or listed hospital. Time slots and the
 * patient-minutes field are shared by all kinds, while room, fee, revisit fee, phone and the
 * appointments switch appear only for physical chambers. Most text fields trim or filter their
 * input before copying it into the chamber.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SearchPickDialog
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.doctor.Chamber

/** Body of the chamber editor: mode chips, hospital details, time slots,
 *  schedule, fees and the in-app-appointment switch with patient minutes.
 *  `onMode`, when given, switches this chamber between a physical chamber
 *  and Online Appointment. */
@Composable
fun ChamberEditorContent(
    c: Chamber,
    onMode: ((Boolean) -> Unit)?,
    onChange: (Chamber) -> Unit,
    onRemove: () -> Unit,
    onChangeHospital: () -> Unit,
    assistants: Boolean,
    onlineAllowed: Boolean,
    againOn: Boolean,
) {
    // Children are stacked with 8 dp gaps, and each block below is shown or hidden by flags on c,
    // so the form's length changes with the chamber kind.
    Column(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The mode chips appear only when the caller supplies onMode; without it the chamber kind
        // cannot be switched from here.
        if (onMode != null) ChamberModeChips(c.online, onlineAllowed, onMode)
        // The three header branches are exclusive and checked in order, so an online chamber never
        // shows the custom or listed-hospital fields, even if c.custom is also true.
        if (c.online) {
            OnlineChamberHeader(onRemove)
        } else if (c.custom) {
            // A typed hospital: editable name, district and free-text address.
            var pickDistrict by remember { mutableStateOf(false) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Input past 100 characters is dropped before the copy, so pasted text is cut off
                // quietly rather than rejected.
                OutlinedTextField(
                    value = c.hospitalName,
                    onValueChange = {
                        onChange(c.copy(hospitalName = it.take(100)))
                    },
                    label = { Text(tr("Chamber name", "চেম্বারের নাম")) },
                    placeholder = { Text("") },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                )
                TextButton(onRemove) { Text(tr("Remove", "সরান")) }
            }
            // Searchable district picker.
            OutlinedButton(
                onClick = { pickDistrict = true },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (c.district.isBlank()) tr("District", "জেলা") else Districts.label(c.district)) }
            // The address is free text, capped at 150 characters in the same way as the name.
            OutlinedTextField(
                value = c.address,
                onValueChange = { onChange(c.copy(address = it.take(150))) },
                label = { Text(tr("Address", "ঠিকানা")) },
                placeholder = { Text("") },
                modifier = Modifier.fillMaxWidth(),
            )
            // The dialog stays composed only while pickDistrict is true; both callbacks reset it,
            // so a pick and a dismissal both close it.
            if (pickDistrict) {
                SearchPickDialog(
                    tr("District", "\u099c\u09c7\u09b2\u09be"),
                    Districts.ALL,
                    { Districts.label(it.bn) },
                    {
                        // A null pick leaves the chamber unchanged. Any pick, even the current
                        // district, also sets upazilaId to null, so an earlier upazila is never
                        // kept alongside a newly chosen district.
                        if (it != null) onChange(c.copy(district = it.bn, upazilaId = null))
                        pickDistrict = false
                    },
                    { pickDistrict = false },
                )
            }
        } else {
            // A listed hospital shows its label and area as read-only text; the name can only be
            // replaced through onChangeHospital.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(
                        c.label,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    if (c.area.isNotBlank()) SmallNote(c.area)
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(onChangeHospital) { Text(tr("Change", "বদলান")) }
                TextButton(onRemove) { Text(tr("Remove", "সরান")) }
            }
        }
        // Slots are edited for every chamber kind, and each change is written back through
        // c.withSlots rather than a plain copy.
        TimeSlotsEditor(c.slots) { onChange(c.withSlots(it)) }
        // The hours text is offered only for physical chambers and is capped at 120 characters.
        if (!c.online) {
            OutlinedTextField(
                value = c.schedule,
                onValueChange = { onChange(c.copy(schedule = it.take(120))) },
                label = { Text(tr("Hours (set from time slots)", "·  · সময় স্লট থেকে")) },
                placeholder = { Text("") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
        }
        if (c.online) {
            // An online chamber's own fields are drawn by OnlineChamberFields, which receives the
            // same onChange.
            OnlineChamberFields(c, onChange)
        } else {
            OutlinedTextField(
                value = c.room,
                onValueChange = { onChange(c.copy(room = it.take(60))) },
                label = { Text(tr("Room + building + floor", "·  · তলা")) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
            // Physical chamber: a single fixed consultation fee (follow-up /
            // revisit fees live separately in the section below).
            OutlinedTextField(
                value = c.fee,
                onValueChange = { onChange(c.copy(fee = it.take(40))) },
                label = { Text(tr(" Fee", " ")) },
                placeholder = { Text("") },
                prefix = { Text("") },
                modifier = Modifier.fillMaxWidth().testTag("chamber_fee"),
                enabled = !c.noFee,
                singleLine = true,
            )
            // Ticking sets fee to "", feeAgain to null and againDays to null together. Unticking
            // changes only noFee and restores none of the cleared values.
            NoFeeCheck(c.noFee) {
                onChange(
                    c.copy(
                        fee = if (it) "" else c.fee,
                        noFee = it,
                        feeAgain = if (it) null else c.feeAgain,
                        againDays = if (!it) c.againDays else null,
                    )
                )
            }
            // Revisit fee fields need the againOn flag and a chargeable fee; after noFee is set
            // they disappear, matching the values cleared above.
            if (againOn && !c.noFee) RevisitFeeFields(c, assistants, onChange)
            // Only digits and '+' are kept, then 15 characters at most, so typing "+12 34-56"
            // stores "+123456".
            OutlinedTextField(
                value = c.serialPhone,
                onValueChange = { s -> onChange(c.copy(serialPhone = s.filter { ch -> ch.isDigit() || ch == '+' }.take(15))) },
                label = { Text(tr(" for WhatsApp updates", "    WhatsApp  ")) },
                leadingIcon = { Text("") },
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
            )
            // In-app appointments toggle for a physical chamber.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    tr(
                        "Appointments in app at this chamber",
                        "\u098f\u0987 \u099a\u09c7\u09ae\u09cd\u09ac\u09be\u09b0\u09c7 \u0985\u09cd\u09af\u09be\u09aa\u09c7 \u0985\u09cd\u09af\u09be\u09aa\u09af\u09bc\u09c7\u09a8\u09cd\u099f\u09ae\u09c7\u09a8\u09cd\u099f",
                    ),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Toggling this switch sets c.appointments, which shows or hides the
                // patient-minutes field below.
                Switch(
                    checked = c.appointments,
                    onCheckedChange = { onChange(c.copy(appointments = it)) },
                )
            }
        }
        // This check sits outside the physical branch, so an online chamber with appointments set
        // also shows the field.
        if (c.appointments) {
            // Bengali digits, codes 2534 to 2543, have 2486 subtracted, so 2534 maps to 48, the
            // code of '0'. Other characters are removed, three digits at most are kept, zero or
            // empty input becomes null, and larger values are capped at 120, so "999" stores 120.
            OutlinedTextField(
                value = c.patientMin?.let { num(it) } ?: "",
                onValueChange = { s ->
                    // Bengali digits are turned into ASCII digits before parsing.
                    onChange(c.copy(patientMin = s.map { ch -> if (ch.code in 2534 until 2544) (ch.code - 2486).toChar() else ch }.filter { it.isDigit() }.joinToString("").take(3).toIntOrNull()?.takeIf { it > 0 }?.coerceAtMost(120)))
                },
                label = { Text(tr("Patient min from booking to visit", "  ")) },
                placeholder = { Text("") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
        }
    }
}

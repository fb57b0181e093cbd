/*
 * Builds a Compose form for creating or editing an ambulance listing. Every field reads from and
 * writes to a MutableState handed in by the caller, so the caller owns the values and reads them
 * back when saving. Content lays the fields out top to bottom: name, phone and vehicle number,
 * then types, base area and location, local area, fare chart and notes, document photos, terms, a
 * remove button and the error line. Typed text is trimmed or filtered as it arrives. Whether
 * existing is null decides the review warning, the photo note, the remove button and what clearing
 * the base location means.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.DocPhotosField
import com.garreto.blood.account.VerifyDocs
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AreaChips
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.settings.ChipRows
import com.garreto.blood.work.CT
import com.garreto.blood.work.ChangeNote

/**
 * Keeps no state of its own; a null existing means a new listing, otherwise its status and hasBase
 * shape the form.
 */
internal class AmbulanceEditDialogContent(
    private val existing: Ambulance?,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val vehicleNo: MutableState<String>,
    private val types: MutableState<Set<String>>,
    private val district: MutableState<String?>,
    private val upazilaId: MutableState<Int?>,
    private val baseLat: MutableState<Double?>,
    private val clearBase: MutableState<Boolean>,
    private val baseLng: MutableState<Double?>,
    private val area: MutableState<String>,
    private val chart: MutableState<ChartDraft>,
    private val fare: MutableState<String>,
    private val docs: MutableState<Map<String, String>>,
    private val agreed: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val askRemove: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
) {
@Composable
    fun Content() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Approved entries show a review warning and the change note.
            if (existing?.status == "approved") {
                InfoText(CT.reviewWarn("ambulance"))
                // Reading existing.change without a null check compiles because the status
                // comparison above can only match when existing is non-null.
                ChangeNote(existing.change)
            }
            // take(80) cuts pasted or typed text past 80 characters rather than rejecting the
            // edit.
            OutlinedTextField(
                value = name.value, onValueChange = { name.value = it.take(80) },
                label = { Text(tr("Vehicle / contact name *", "গাড়ি / যোগাযোগের নাম *")) },
                singleLine = true, keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
                modifier = Modifier.fillMaxWidth(),
            )
            // Keeps only digits and '+', wherever the '+' appears, then caps at 15, so "+880
            // 17-11" is stored as "+8801711".
            OutlinedTextField(
                value = phone.value,
                onValueChange = { v -> phone.value = v.filter { it.isDigit() || it == '+' }.take(15) },
                label = { Text(tr("Phone *", "ফোন *")) }, singleLine = true,
                supportingText = { Text(tr("Digits only, + allowed", "শুধু সংখ্যা, + চলবে")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = vehicleNo.value, onValueChange = { vehicleNo.value = it.take(40) },
                label = { Text(tr("Vehicle no. (med grey plate / reg no) *", "গাড়ির নম্বর (মেড গ্রে/রেজি. নং) *")) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Text(tr("Type", "ধরন"), style = MaterialTheme.typography.labelLarge)
            // Tapping a chip flips its membership: with {A} selected, tapping A gives {} and
            // tapping B gives {A, B}, so the set can end up empty.
            ChipRows(
                options = AmbulanceTypes.ALL,
                selected = types.value,
                label = { AmbulanceTypes.label(it) },
                onToggle = { t -> types.value = if (t in types.value) types.value - t else types.value + t },
            )
            // Base area, picked by district and upazila.
            Text(tr("Base area", "কোথা থেকে চলে"), style = MaterialTheme.typography.labelLarge)
            // The union argument of the callback is dropped, and unionId is fixed at null with the
            // union picker hidden, so only district and upazila are stored.
            AreaChips(
                district = district.value,
                upazilaId = upazilaId.value,
                unionId = null,
                onChange = { d, up, _ ->
                    district.value = d
                    upazilaId.value = up
                },
                allowAll = false,
                showUnion = false,
            )
            // Base location: set from coordinates or cleared.
            BaseLocationRow(
                hasBase = existing?.hasBase == true,
                settingBase = baseLat.value != null,
                markedForClear = clearBase.value,
                onSetBase = { lat, lng ->
                    baseLat.value = lat
                    baseLng.value = lng
                    clearBase.value = false
                },
                onClear = {
                    baseLat.value = null
                    baseLng.value = null
                    // A tap after saving means "erase it"; before any save it
                    // just cancels the pending choice.
                    clearBase.value = existing?.hasBase == true
                },
            )
            // Capped at 120 characters like the fare notes below.
            OutlinedTextField(
                value = area.value,
                onValueChange = { area.value = it.take(120) },
                label = { Text(tr("Local area (optional, e.g. Jagannathpur)", "এলাকা (ঐচ্ছিক, যেমন জগন্নাথপুর)")) },
                modifier = Modifier.fillMaxWidth(),
            )
            // Gets the current district and upazila picks, so changing the base area above also
            // changes what the chart editor receives; each edit replaces the whole draft.
            FareChartEditor(
                district = district.value, upazilaId = upazilaId.value,
                draft = chart.value, onChange = { chart.value = it },
            )
            // Free-text fare notes alongside the chart.
            OutlinedTextField(
                value = fare.value, onValueChange = { fare.value = it.take(120) },
                label = { Text(tr("Fare notes (optional)", "ভাড়ার নোট (ঐচ্ছিক)")) },
                placeholder = { Text(tr("e.g. negotiable", "যেমন আলোচনা সাপেক্ষ")) },
                modifier = Modifier.fillMaxWidth(),
            )

            // The photo map is replaced as a whole on each change; the hint about new photos
            // appears only when editing an existing listing.
            DocPhotosField(
                specs = VerifyDocs.ambulance(),
                photos = docs.value,
                onChange = { docs.value = it },
                note = if (existing != null)
                    tr("Add new photos only if the papers changed.",
                        "কাগজ বদলালে তবেই নতুন ছবি দিন।") else null,
            )

            // Only stores the tick; nothing in this form blocks input when it is unticked.
            ServiceTermsCheck(
                checked = agreed.value,
                onChange = { agreed.value = it },
            )

            // Only shown once the entry exists and isn't already suspended.
            if (existing != null && existing.status != "suspended") {
                // Only raises askRemove; any confirmation and the actual removal depend on whoever
                // reads that flag. The button is disabled while busy and kept at least 48dp tall.
                TextButton(
                    onClick = { askRemove.value = true },
                    enabled = !busy.value,
                    modifier = Modifier.heightIn(min = 48.dp),
                ) { Text(tr("Remove my listing", "তালিকা থেকে সরান")) }
            }

            // Receives errorMsg even when it is null, so any hiding of an empty message is left to
            // ErrorText.
            ErrorText(errorMsg.value)
        }
}
}

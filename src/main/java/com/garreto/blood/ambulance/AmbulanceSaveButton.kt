/*
 * Draws the dialog's save button and checks the form when it is clicked. saveClicked tests the
 * fields in a fixed order, stops at the first problem, and writes that message, or null, to
 * errorMsg. Only when nothing is wrong does it build the pending fare chart and launch
 * saveAmbulance in the given scope. saveAmbulance sets the shared busy flag, which turns the
 * button off until that save ends.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.account.VerifyDocs
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The dialog's save button, disabled while a save is running.
@Suppress("LongParameterList")
@Composable
internal fun AmbulanceSaveButton(
    existing: Ambulance?,
    scope: CoroutineScope,
    onSaved: (Ambulances.SaveResult) -> Unit,
    busy: MutableState<Boolean>,
    district: MutableState<String?>,
    name: MutableState<String>,
    phone: MutableState<String>,
    vehicleNo: MutableState<String>,
    types: MutableState<Set<String>>,
    docs: MutableState<Map<String, String>>,
    agreed: MutableState<Boolean>,
    chart: MutableState<ChartDraft>,
    upazilaId: MutableState<Int?>,
    errorMsg: MutableState<String?>,
    area: MutableState<String>,
    fare: MutableState<String>,
    baseLat: MutableState<Double?>,
    baseLng: MutableState<Double?>,
    clearBase: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            saveClicked(
                existing, scope, district, name, phone, vehicleNo, types, docs, agreed, chart,
                upazilaId, errorMsg, busy, area, fare, baseLat, baseLng, clearBase, onSaved
            )
        },
        enabled = !busy.value,
        content = { SaveButtonContent(busy) },
    )
}

// Check the whole form, then save or show what is missing.
@Suppress("LongParameterList")
private fun saveClicked(
    existing: Ambulance?,
    scope: CoroutineScope,
    district: MutableState<String?>,
    name: MutableState<String>,
    phone: MutableState<String>,
    vehicleNo: MutableState<String>,
    types: MutableState<Set<String>>,
    docs: MutableState<Map<String, String>>,
    agreed: MutableState<Boolean>,
    chart: MutableState<ChartDraft>,
    upazilaId: MutableState<Int?>,
    errorMsg: MutableState<String?>,
    busy: MutableState<Boolean>,
    area: MutableState<String>,
    fare: MutableState<String>,
    baseLat: MutableState<Double?>,
    baseLng: MutableState<Double?>,
    clearBase: MutableState<Boolean>,
    onSaved: (Ambulances.SaveResult) -> Unit,
) {
    // The value is copied to a local because MutableState.value cannot be smart-cast, and the
    // non-null String is needed for saveAmbulance.
    val districtValue = district.value
    // Only the first failing check is reported; with a blank name and a bad phone, just the name
    // message appears.
    val error = when {
        name.value.isBlank() -> tr(
            "Enter the service or driver name",
            "সার্ভিস বা চালকের নাম লিখুন",
        )
        !isContactPhone(phone.value) -> tr(
            "Enter a valid phone number",
            "সঠিক ফোন নম্বর দিন",
        )
        vehicleNo.value.isBlank() -> tr(
            "Enter the vehicle registration number",
            "গাড়ির রেজিস্ট্রেশন নম্বর দিন",
        )
        types.value.isEmpty() -> tr(
            "Choose the ambulance type",
            "অ্যাম্বুলেন্সের ধরন বেছে নিন",
        )
        districtValue == null -> tr("Choose a district", "জেলা বেছে নিন")
        // Verification documents are required only when adding; when editing, this check is
        // skipped. missing is called a second time to produce the message itself.
        existing == null && VerifyDocs.missing(VerifyDocs.ambulance(), docs.value) != null ->
            VerifyDocs.missing(VerifyDocs.ambulance(), docs.value)
        !agreed.value -> tr("Please accept the terms", "শর্তে সম্মতি দিন")
        else -> chart.value.build(upazilaId.value != null).second
    }
    // error is null only when the chart draft's build also reported no problem, so a form that
    // passes clears any earlier message.
    errorMsg.value = error
    // The null check on districtValue is already implied when error is null, but it lets the
    // compiler treat districtValue as a String.
    if (error == null && districtValue != null) {
        // The fare chart to save is built only on save.
        val pending = chart.value.build(upazilaId.value != null).first
        scope.launch {
            saveAmbulance(
                busy, existing, districtValue, pending, name, phone, vehicleNo, types,
                upazilaId, area, fare, docs, baseLat, baseLng, clearBase, onSaved, errorMsg
            )
        }
    }
}

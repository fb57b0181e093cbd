/*
 * Builds a form for posting a blood request. NewRequestScreen keeps every field as remembered
 * Compose state and passes the same state holders to RequestScreenContent, which draws the
 * scrollable form and writes each edit straight back into them. While the area picker is open, it
 * takes the place of the whole screen. The date and time popups are drawn after the Scaffold, so
 * they sit over the form. On Post, the fields are checked in a fixed order and only the first
 * failing message is shown; when every check passes, submitNewRequest is launched in the screen's
 * coroutine scope, and busy disables the button while it is set.
 */
package com.garreto.blood.blood

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.BloodGroupChips
import com.garreto.blood.ambulance.MapsLink
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.Disclaimer
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.doctor.packages.FieldLabel
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.account.TimePickerPopup
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.LocationPicker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Scrollable field form for [NewRequestScreen]. */
private class RequestScreenContent(
    private val profile: Profile,
    private val context: Context,
    private val scope: CoroutineScope,
    private val onCreated: (String) -> Unit,
    private val group: MutableState<String>,
    private val component: MutableState<String>,
    private val bags: MutableIntState,
    private val hospital: MutableState<String>,
    private val place: MutableState<String>,
    private val lat: MutableState<Double?>,
    private val lng: MutableState<Double?>,
    private val picking: MutableState<Boolean>,
    private val neededBy: MutableLongState,
    private val neededHour: MutableState<Int?>,
    private val neededMinute: MutableState<Int?>,
    private val showDate: MutableState<Boolean>,
    private val showTime: MutableState<Boolean>,
    private val urgent: MutableState<Boolean>,
    private val travelFare: MutableState<Boolean>,
    private val note: MutableState<String>,
    private val phone: MutableState<String>,
    private val errorMsg: MutableState<String?>,
    private val busy: MutableState<Boolean>
) : @Composable (PaddingValues) -> Unit {

    /**
     * The class is itself a composable function type, so it can be passed as Scaffold content.
     * Each call reads the shared state holders, so changes made here or by NewRequestScreen's
     * popups and picker show on the next recomposition.
     */
    @Composable
    override operator fun invoke(padding: PaddingValues) {
            // The Scaffold insets are applied outside the scroll. The 16 dp padding comes after
            // verticalScroll, so it scrolls with the content and is not a fixed border.
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Disclaimer()

                FieldLabel(tr("Patient's blood group", "রোগীর রক্তের গ্রুপ"))
                // An empty group means none has been chosen yet, and the check on Post rejects it.
                BloodGroupChips(group.value, { group.value = it })

                // What component is needed - donors are matched to it.
                FieldLabel(tr("What is needed", "কী লাগবে"))
                // The component starts as "whole_blood", set in NewRequestScreen.
                ComponentChips(component.value) { component.value = it }
                Text(
                    tr(
                        "Donors are matched by what is needed. Ask the hospital or the blood bank if you are not sure.",
                        "যা লাগবে সে অনুযায়ী ডোনার ডাকা হয়। নিশ্চিত না হলে হাসপাতাল বা ব্লাড ব্যাংকে জিজ্ঞেস করুন।"
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )

                // Bags start at 1, set in NewRequestScreen.
                FieldLabel(tr("Bags needed", "কত ব্যাগ"))
                BagsPicker(bags = bags.intValue, onBagsChange = { bags.intValue = it })

                // The district hint uses the area already chosen here and falls back to the
                // profile's place name while no area has been picked.
                HospitalField(
                    value = hospital.value,
                    onValueChange = { hospital.value = it },
                    districtHintBn = place.value.ifBlank { profile.placeName },
                    // A known hospital fills in the area from its upazila centre.
                    onHospitalResolved = { h ->
                        h.upazilaId?.let { id ->
                            MapsLink.upazilaCentre(context, id.toInt())?.let {
                                // These are set only when the hospital has an upazila id and
                                // MapsLink finds a centre for it; otherwise any coordinates and
                                // area picked earlier are kept. The first value of the pair goes
                                // to lat and the second to lng.
                                lat.value = it.first
                                lng.value = it.second
                                place.value = h.district
                            }
                        }
                    }
                )

                // Setting picking makes NewRequestScreen show LocationPicker in place of this form
                // on the next composition.
                OutlinedButton({ picking.value = true }, Modifier.fillMaxWidth()) {
                    Text(place.value.ifBlank { tr("Choose the area", "এলাকা বেছে নিন") })
                }

                FieldLabel(tr("Needed by", "কবে লাগবে"))
                // These fields only display the date and time. Tapping them flips showDate or
                // showTime, and NewRequestScreen opens the popups.
                DateTimeFields(
                    date = neededBy.longValue,
                    hour = neededHour.value,
                    minute = neededMinute.value,
                    onPickDate = { showDate.value = true },
                    onPickTime = { showTime.value = true }
                )

                UrgentSwitch(urgentOn = urgent.value, onUrgentChange = { urgent.value = it })

                TravelFareSwitch(
                    travelFareOffered = travelFare.value,
                    onTravelFareChange = { travelFare.value = it }
                )

                // Every edit is cut to 300 characters, so longer pasted text is trimmed. maxLines
                // limits only how many lines are visible.
                OutlinedTextField(
                    value = note.value,
                    onValueChange = { note.value = it.take(300) },
                    label = { Text(tr("Note (optional)", "নোট (ঐচ্ছিক)")) },
                    supportingText = { Text(tr("Up to 300 characters", "সর্বোচ্চ ৩০০ অক্ষর")) },
                    modifier = Modifier.fillMaxWidth(),
                    maxLines = 3
                )

                // The field is capped at 20 characters and accepts separators, which are stripped
                // when Post is tapped.
                OutlinedTextField(
                    value = phone.value,
                    onValueChange = { phone.value = it.take(20) },
                    label = { Text(tr("Contact number", "যোগাযোগের নম্বর")) },
                    supportingText = { Text(tr("Donors will call this number", "ডোনাররা এই নম্বরে কল করবেন")) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
                )

                // Shows the message from the last Post tap. A tap that passes every check resets
                // it to null.
                ErrorText(errorMsg.value)

                // The when returns the first failing check, so the order sets which message
                // appears. For example, with no group and no hospital entered, only the group
                // message is shown.
                Button(
                    onClick = {
                        val uid = AuthRepository.currentUid
                        // Keep only digits and '+' before checking the number.
                        val phoneDigits = phone.value.filter { it.isDigit() || it == '+' }
                        val phoneE164 = if (Rules.isMobile(phoneDigits)) phoneDigits else null
                        val latValue = lat.value
                        val lngValue = lng.value
                        val hour = neededHour.value
                        val minute = neededMinute.value
                        val invalid = when {
                            // The uid is read at tap time, so a session that ended after the
                            // screen opened is caught here.
                            uid == null -> tr("Please log in again", "আবার লগইন করুন")
                            group.value.isEmpty() -> tr("Choose the patient's blood group", "রোগীর রক্তের গ্রুপ বেছে নিন")
                            hospital.value.isBlank() -> tr("Enter the hospital", "হাসপাতালের নাম লিখুন")
                            latValue == null || lngValue == null -> tr("Choose the area", "এলাকা বেছে নিন")
                            // The date comes from the picker as a UTC midnight value. Any date
                            // earlier than today's UTC midnight fails, while today passes.
                            neededBy.longValue < Rules.todayUtcMidnight() -> tr("Pick today or a later date", "আজ বা পরের কোনো তারিখ দিন")
                            hour == null || minute == null -> tr("Pick the time", "সময় বেছে নিন")
                            // Rules.dhakaMillis combines the date with the picked hour and minute,
                            // and the result is compared with the device clock. A time equal to
                            // now also fails.
                            Rules.dhakaMillis(neededBy.longValue, hour, minute) <= System.currentTimeMillis() ->
                                tr("That time has passed", "এই সময় পার হয়ে গেছে")
                            // This check runs last. For example, "+12 (345) 678" becomes
                            // "+12345678" after the filter, and Rules.isMobile decides whether
                            // that string is kept.
                            phoneE164 == null -> tr("Enter a valid mobile number", "সঠিক মোবাইল নম্বর দিন")
                            else -> null
                        }
                        errorMsg.value = invalid
                        if (invalid == null) {
                            // The when reached null only after uid and phoneE164 were both
                            // non-null, so the !! below cannot throw. latValue, lngValue, hour and
                            // minute are smart-cast local copies taken at tap time. The other
                            // fields are passed as the state holders themselves.
                            scope.launch {
                                submitNewRequest(
                                    busy = busy,
                                    uid = uid!!,
                                    profile = profile,
                                    la = latValue,
                                    ln = lngValue,
                                    h = hour,
                                    m = minute,
                                    contact = phoneE164!!,
                                    group = group,
                                    component = component,
                                    bags = bags,
                                    hospital = hospital,
                                    place = place,
                                    neededBy = neededBy,
                                    urgent = urgent,
                                    travelFare = travelFare,
                                    note = note,
                                    onCreated = onCreated,
                                    errorMsg = errorMsg
                                )
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value
                ) {
                    // While busy is set, the button is disabled and its label changes, so a second
                    // tap cannot post again.
                    Text(
                        if (busy.value) tr("Posting…", "পোস্ট হচ্ছে…")
                        else tr("Post request", "অনুরোধ পোস্ট করুন")
                    )
                }
            }
    }
}

/**
 * Form for a new blood request. The area picker replaces the form while it is open; the date and
 * time pickers open over it. [onCreated] gets the new request's id.
 */
@Composable
fun NewRequestScreen(profile: Profile, onBack: () -> Unit, onCreated: (String) -> Unit) {
    // All form state lives here, above the picker branch, so it survives while LocationPicker
    // replaces the form.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val group = remember { mutableStateOf("") }
    val component = remember { mutableStateOf("whole_blood") }
    val bags = remember { mutableIntStateOf(1) }
    val hospital = remember { mutableStateOf("") }
    val place = remember { mutableStateOf("") }
    val lat = remember { mutableStateOf<Double?>(null) }
    val lng = remember { mutableStateOf<Double?>(null) }
    val picking = remember { mutableStateOf(false) }
    // The date starts at today's UTC midnight, which passes the date check, but no time is set, so
    // a time must still be picked.
    val neededBy = remember { mutableLongStateOf(Rules.todayUtcMidnight()) }
    val neededHour = remember { mutableStateOf<Int?>(null) }
    val neededMinute = remember { mutableStateOf<Int?>(null) }
    val showDate = remember { mutableStateOf(false) }
    val showTime = remember { mutableStateOf(false) }
    val urgent = remember { mutableStateOf(false) }
    val travelFare = remember { mutableStateOf(false) }
    val note = remember { mutableStateOf("") }
    // The contact number is prefilled from the profile and can be edited before posting.
    val phone = remember { mutableStateOf(profile.phone) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }

    // While picking is set, only the picker is composed. The remember calls above still run, so
    // the form's values are kept.
    if (picking.value) {
        // A pick sets the coordinates and area name together and closes the picker; the fourth
        // callback value is ignored. Cancel closes the picker and changes nothing.
        LocationPicker(
            title = tr("Where is the patient?", "রোগী কোথায়?"),
            showGps = true,
            initialDistrict = place.value.ifBlank { profile.placeName },
            onPicked = { la, ln, district, _ ->
                lat.value = la; lng.value = ln; place.value = district
                picking.value = false
            },
            onCancel = { picking.value = false },
        )
        // Because of this early return, the Scaffold leaves composition while the picker is open,
        // so the form's scroll position starts over when it comes back.
        return
    }
    // Keyed only on profile and onCreated. Every other argument is a remembered holder or stays
    // the same within this composition, so the same instance is reused across recompositions.
    val body = remember(profile, onCreated) {
        RequestScreenContent(
            profile, context, scope, onCreated, group, component, bags, hospital, place, lat, lng,
            picking, neededBy, neededHour, neededMinute, showDate, showTime, urgent, travelFare,
            note, phone, errorMsg, busy,
        )
    }
    Scaffold(
        topBar = { BackTopBar(tr("Request blood", "রক্তের রিকোয়েস্ট"), onBack) },
        content = { body(it) },
    )
    // minDate matches the date check on Post, so the popup does not offer dates that would fail
    // it.
    if (showDate.value) {
        DatePickerPopup(neededBy.longValue, { neededBy.longValue = it }, { showDate.value = false }, minDate = Rules.todayUtcMidnight())
    }
    if (showTime.value) {
        // The popup gets the current hour and minute, which are null until a time is first picked.
        // Confirming sets both values and closes the popup; dismissing closes it and leaves the
        // time unchanged.
        TimePickerPopup(neededHour.value, neededMinute.value, { h, m ->
            neededHour.value = h; neededMinute.value = m; showTime.value = false
        }, { showTime.value = false })
    }
}

/*
 * Edits one existing blood request. EditRequestScreen creates every piece of form state with
 * remember and seeds it from the request. It passes the same state objects to EditRequestScreen7,
 * which draws the form and checks it, and then to saveEditedRequest, which sends the change. While
 * the area is being picked, the location picker takes the place of the whole screen. The contact
 * phone field appears only after a background lookup finds a saved number. A save runs as a
 * coroutine on the screen's scope; it reports through onSaved when the server accepts it, or
 * through errorMsg when it fails.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.ui.BloodGroupBadge
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.doctor.packages.FieldLabel
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.account.TimePickerPopup
import com.garreto.blood.core.TitleCase
import com.garreto.blood.core.data.RequestRepository
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.num
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.LocationPicker
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Owns no state of its own; every field is a state object created in EditRequestScreen. So a fresh
 * instance, made when r or onSaved changes, still reads and writes the same values the user has
 * entered.
 */
internal class EditRequestScreen7(
    private val r: BloodRequest,
    private val scope: CoroutineScope,
    private val onSaved: (String) -> Unit,
    private val newArea: MutableState<Triple<String, Double, Double>?>,
    private val picking: MutableState<Boolean>,
    private val bags: MutableIntState,
    private val hospital: MutableState<String>,
    private val neededBy: MutableLongState,
    private val neededHour: MutableState<Int?>,
    private val neededMinute: MutableState<Int?>,
    private val showDate: MutableState<Boolean>,
    private val showTime: MutableState<Boolean>,
    private val urgent: MutableState<Boolean>,
    private val travelFare: MutableState<Boolean>,
    private val note: MutableState<String>,
    private val savedPhone: MutableState<String?>,
    private val contactPhone: MutableState<String>,
    private val errorMsg: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The patient's blood group is only displayed here; nothing on this form changes
                // it.
                BloodGroupBadge(r.patientGroup, 44.dp)
                Spacer(Modifier.width(12.dp))
                Column {
                    Text(
                        Districts.label(newArea.value?.first ?: r.placeName),
                        fontWeight = FontWeight.SemiBold,
                    )
                    SmallNote(ReachText.areaCanChange())
                }
            }
            OutlinedButton(
                onClick = { picking.value = true },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Change area")
            }
            FieldLabel(tr("Bags needed", "কত ব্যাগ"))
            BagsPicker(bags.intValue) { bags.intValue = it }
            // The same area choice as the header; a blank district is passed to HospitalField as
            // null rather than as an empty string.
            val district = newArea.value?.first ?: r.placeName
            HospitalField(
                hospital.value,
                { hospital.value = it },
                if (district.isBlank()) null else district,
            )
            FieldLabel(tr("Needed by", "কবে লাগবে"))
            DateTimeFields(
                neededBy.longValue,
                neededHour.value,
                neededMinute.value,
                { showDate.value = true },
                { showTime.value = true },
            )
            UrgentSwitch(urgent.value) { urgent.value = it }
            TravelFareSwitch(travelFare.value) { travelFare.value = it }
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it.take(300) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Note") },
                maxLines = 3,
            )
            // The contact phone can only be edited when a phone was saved before
            if (savedPhone.value != null) {
                // Input is capped at 20 characters; stripping the field down to digits and '+'
                // happens only when saving.
                OutlinedTextField(
                    value = contactPhone.value,
                    onValueChange = { contactPhone.value = it.take(20) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Contact phone") },
                    supportingText = { Text("Shown to donors") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true,
                )
            }
            ErrorText(errorMsg.value)
            Button(
                onClick = { save() },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value,
            ) {
                Text(if (busy.value) "Saving…" else "Save changes")
            }
        }
    }

    /**
     * The checks run in order and the first one that fails sets the message. For example, a blank
     * hospital together with a past date reports only the hospital. A null result clears any
     * earlier error.
     */
    private fun save() {
        val hour = neededHour.value
        val minute = neededMinute.value
        // neededAt stays null until both hour and minute are set. A request saved without
        // neededAtMillis starts with both null, so the user must pick a time before saving.
        val neededAt = if (hour != null && minute != null) {
            Rules.dhakaMillis(neededBy.longValue, hour, minute)
        } else {
            null
        }
        errorMsg.value = when {
            hospital.value.isBlank() ->
                tr("Enter the hospital", "হাসপাতালের নাম লিখুন")
            // The picked date is compared with Rules.todayUtcMidnight(), the same bound the date
            // popup uses as its minDate.
            neededBy.longValue < Rules.todayUtcMidnight() ->
                tr(
                    "Pick today or a later date",
                    "\u0986\u099c \u09ac\u09be \u09aa\u09b0\u09c7\u09b0 \u0995\u09cb\u09a8\u09cb \u09a4\u09be\u09b0\u09bf\u0996 \u09a6\u09bf\u09a8",
                )
            neededAt == null ->
                tr("Pick the time", "\u09b8\u09ae\u09af\u09bc \u09ac\u09c7\u099b\u09c7 \u09a8\u09bf\u09a8")
            // An unchanged time may stay even if it has already passed
            neededAt != r.neededAtMillis && neededAt <= System.currentTimeMillis() ->
                tr(
                    "That time has passed",
                    "\u098f\u0987 \u09b8\u09ae\u09af\u09bc \u09aa\u09be\u09b0 \u09b9\u09af\u09bc\u09c7 \u0997\u09c7\u099b\u09c7",
                )
            else -> null
        }
        // When errorMsg is null, the else branch was taken, so neededAt is already non-null; the
        // explicit null check lets the compiler treat neededAt as a Long.
        if (errorMsg.value == null && neededAt != null) {
            scope.launch {
                saveEditedRequest(
                    busy, r, neededAt, bags, hospital, neededBy, urgent, travelFare,
                    note, contactPhone, savedPhone, newArea, onSaved, errorMsg,
                )
            }
        }
    }
}

/**
 * Posts the edited request. A newly picked area and a changed contact phone go along only when
 * set; [onSaved] gets the message to show, which names how many donors were told of the change.
 */
internal suspend fun saveEditedRequest(
    busy: MutableState<Boolean>,
    r: BloodRequest,
    neededAt: Long,
    bags: MutableIntState,
    hospital: MutableState<String>,
    neededBy: MutableLongState,
    urgent: MutableState<Boolean>,
    travelFare: MutableState<Boolean>,
    note: MutableState<String>,
    contactPhone: MutableState<String>,
    savedPhone: MutableState<String?>,
    newArea: MutableState<Triple<String, Double, Double>?>,
    onSaved: (String) -> Unit,
    errorMsg: MutableState<String?>,
) {
    // Set before the network call and cleared at the end, after either onSaved or the error
    // message has been handled.
    busy.value = true
    // The phone is sent only when one was saved before and the field now holds another number.
    val phone = contactPhone.value.filter { it.isDigit() || it == '+' }
        .takeIf { savedPhone.value != null && it != savedPhone.value }
    val result = try {
        // The hospital name goes through TitleCase.name and the note is trimmed before sending.
        // The Int that comes back is used as the number of donors who were notified.
        Result.success(ServerApi.editRequest(
            r.id, bags.intValue, TitleCase.name(hospital.value), neededBy.longValue, neededAt,
            urgent.value, travelFare.value, note.value.trim(), phone, newArea.value,
        ))
    } catch (t: Throwable) {
        // A timeout becomes an ordinary failure; other cancellation stops the caller.
        if (t is CancellationException && t !is TimeoutCancellationException) throw t
        Result.failure(t)
    }
    // A positive count adds the number to the message, so 3 gives "Saved. 3 donor(s) were
    // notified."; 0 gives just "Saved.".
    result.onSuccess { n ->
        onSaved(
            if (n > 0) tr(
                "Saved. ${num(n)} donor(s) were notified.",
                "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u09b0\u09be\u099c\u09bf \u09a5\u09be\u0995\u09be ${num(n)} \u099c\u09a8 \u09a1\u09cb\u09a8\u09be\u09b0\u0995\u09c7 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964",
            ) else tr("Saved.", "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964")
        )
    }.onFailure {
        // userText builds the message shown under the form, with the given fallback text passed to
        // it.
        errorMsg.value = it.userText(tr("Couldn't save", "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09a8\u09bf"))
    }
    busy.value = false
}

/**
 * Editor of one of the user's requests. The blood group stays; area, bags, hospital, time, switches,
 * note and (when one was saved) the contact phone can change. [onSaved] gets the message to show.
 */
@Composable
fun EditRequestScreen(request: BloodRequest, onSaved: (String) -> Unit, onDismiss: () -> Unit) {
    // This scope belongs to the composition, so leaving the screen cancels any save that is still
    // running.
    val scope = rememberCoroutineScope()
    val r = request
    val newArea = remember { mutableStateOf<Triple<String, Double, Double>?>(null) }
    val picking = remember { mutableStateOf(false) }
    val bags = remember { mutableIntStateOf(r.bags) }
    val hospital = remember { mutableStateOf(r.hospital) }
    val neededBy = remember { mutableLongStateOf(r.neededByMillis) }
    // The stored time is split into hour and minute through Rules.dhakaHourMinute; save() later
    // joins them with the date through Rules.dhakaMillis.
    val time = r.neededAtMillis?.let { Rules.dhakaHourMinute(it) }
    val neededHour = remember { mutableStateOf(time?.first) }
    val neededMinute = remember { mutableStateOf(time?.second) }
    val showDate = remember { mutableStateOf(false) }
    val showTime = remember { mutableStateOf(false) }
    val urgent = remember { mutableStateOf(r.urgent) }
    val travelFare = remember { mutableStateOf(r.travelFare) }
    val note = remember { mutableStateOf(r.note) }
    // Stays null until the lookup below finishes, so the phone field is hidden at first and then
    // appears once a number is found.
    val savedPhone = remember { mutableStateOf<String?>(null) }
    val contactPhone = remember { mutableStateOf("") }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // The contact number saved with the request; without one the phone field stays hidden.
    LaunchedEffect(r.id) {
        val phone = try {
            // A blank stored number counts as no number at all.
            RequestRepository.requesterContact(r.id)?.second?.ifBlank { null }
        } catch (t: Throwable) {
            // Any failure other than an outer cancellation is treated as no number, which leaves
            // the phone field hidden.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            null
        }
        savedPhone.value = phone
        if (phone != null) contactPhone.value = phone
    }

    // The picker replaces the whole screen. The return skips the Scaffold and both popups until
    // the user picks an area or cancels.
    if (picking.value) {
        LocationPicker(
            title = tr("Where is the patient?", "\u09b0\u09cb\u0997\u09c0 \u0995\u09cb\u09a5\u09be\u09af\u09bc?"),
            showGps = true,
            initialDistrict = newArea.value?.first ?: r.placeName,
            onPicked = { la, ln, district, _ ->
                newArea.value = Triple(district, la, ln)
                picking.value = false
            },
            onCancel = { picking.value = false },
        )
        return
    }
    Scaffold(
        topBar = { BackTopBar(tr("Edit request", "\u09b0\u09bf\u0995\u09cb\u09af\u09bc\u09c7\u09b8\u09cd\u099f \u09b8\u09ae\u09cd\u09aa\u09be\u09a6\u09a8\u09be"), onDismiss) },
    ) { p ->
        remember(r, onSaved) {
            EditRequestScreen7(
                r, scope, onSaved, newArea, picking, bags, hospital, neededBy, neededHour, neededMinute,
                showDate, showTime, urgent, travelFare, note, savedPhone, contactPhone, errorMsg, busy,
            )
        }(p)
    }
    if (showDate.value) {
        // Picking a date updates neededBy but leaves the popup open; the popup's own dismiss
        // callback closes it. Dates before today's UTC midnight cannot be chosen.
        DatePickerPopup(neededBy.longValue, { neededBy.longValue = it }, { showDate.value = false }, minDate = Rules.todayUtcMidnight())
    }
    if (showTime.value) {
        // Confirming sets hour and minute together and closes the popup; cancelling closes it and
        // keeps the old time.
        TimePickerPopup(neededHour.value, neededMinute.value, { h, m ->
            neededHour.value = h; neededMinute.value = m; showTime.value = false
        }, { showTime.value = false })
    }
}

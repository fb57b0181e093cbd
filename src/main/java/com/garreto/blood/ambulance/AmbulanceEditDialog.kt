package com.garreto.blood.ambulance

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.openUrl
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Add/edit an ambulance: name, phone, vehicle number, service types, area, base location,
 * fare chart and a free-text fare.
 */
@Composable
internal fun AmbulanceEditDialog(
    existing: Ambulance?,
    profile: Profile,
    onDismiss: () -> Unit,
    onSaved: (Ambulance) -> Unit,
    onDeleted: () -> Unit,
) {
    // Tied to this dialog's composition; a save or delete still running is cancelled if the dialog
    // leaves.
    val scope = rememberCoroutineScope()
    // Prefill from the pending form when there is one, so an unfinished edit continues.
    val base = existing?.pendingForm ?: existing
    var name by remember { mutableStateOf(base?.name ?: "") }
    // A new entry defaults to the profile's phone and place, and to the "general" service type.
    var phone by remember { mutableStateOf(base?.phone ?: profile.phone) }
    var vehicleNo by remember { mutableStateOf(base?.vehicleNo ?: "") }
    var types by remember { mutableStateOf(base?.types?.toSet() ?: setOf("general")) }
    var district by remember { mutableStateOf(base?.district ?: profile.placeName) }
    var upazilaId by remember { mutableStateOf(base?.upazilaId) }
    var area by remember { mutableStateOf(base?.area ?: "") }
    var fare by remember { mutableStateOf(base?.fare ?: "") }
    var fareChart by remember { mutableStateOf(ChartDraft.of(base?.fareChart)) }
    // Location in three states: untouched (keep stored), new pick, or explicit removal.
    var latitude by remember { mutableStateOf<Double?>(null) }
    var longitude by remember { mutableStateOf<Double?>(null) }
    var locationRemoved by remember { mutableStateOf(false) }
    var pictures by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // An existing ambulance has already accepted the terms.
    var termsAccepted by remember { mutableStateOf(existing != null) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var showDelete by remember { mutableStateOf(false) }

    FormDialog(
        if (existing == null) tr("Add ambulance", "অ্যাম্বুলেন্স যোগ")
        else tr("Edit ambulance", "অ্যাম্বুলেন্স বদলান"),
        { if (!busy) onDismiss() },
        {
            FormTextField(name, { name = it }, tr("Name", "নাম"))
            FormTextField(phone, { phone = it }, tr("Phone", "ফোন"),
                keyboardType = KeyboardType.Phone)
            // Vehicle Number (distinct from the person's phone).
            FormTextField(vehicleNo, { vehicleNo = it },
                tr("Vehicle Number", "গাড়ির নম্বর"),
                placeholder = tr("e.g. DHAKA-GA-12-3456", "উদাহরণ: DHAKA-GA-12-3456"))
            // This scope is a string argument, not the coroutine scope above.
            TypeChecklist(types, scope = "ambulance") { types = it }
            PlaceFields(district, { district = it }, upazilaId, { upazilaId = it },
                area, { area = it }, districtRequired = true, areaRequired = false)
            // Where the vehicle waits, not the owner's home.
            BaseLocationRow(
                hasLocation = existing?.latitude != null,
                locationSet = latitude != null,
                locationRemoved = locationRemoved,
                onPicked = { la, lo -> latitude = la; longitude = lo; locationRemoved = false },
                onCleared = { latitude = null; longitude = null; locationRemoved = true },
            )
            // The chart editor gets the current service types so its rows follow the selected
            // services.
            FareChartEditor(
                types = types,
                chart = fareChart,
                onChange = { fareChart = it },
            )
            FormTextField(fare, { fare = it },
                tr("Fare", "ভাড়া"),
                placeholder = tr("e.g. Tk 2000 for all services", "উদাহরণ: সব সেবায় ২০০০ টাকা"))
            PhotoSection(
                collection = "ambulances", docId = existing?.id, init = existing?.pictures,
            ) { pictures = it }
            ServiceTermsCheck(termsAccepted) { termsAccepted = it }
            // Deleting is offered only for an ambulance that already exists.
            if (existing != null) {
                DeleteTextButton(onClick = { showDelete = true }, enabled = !busy)
            }
            ErrorText(error)
        },
        {
            // Checks run in order (name and phone, then service types, then the fare chart), and
            // only the first failing message is shown.
            TextButton(onClick = {
                if (name.isBlank() || phone.isBlank()) error = tr("Name and phone are required.", "নাম ও ফোন দিতে হবে।")
                else if (types.isEmpty()) error = tr("Pick at least one service type.", "অন্তত একটি সেবার ধরন বেছে নিন।")
                else error = fareChart.validate()
                if (error == null) {
                    // While busy, Save, Cancel, Delete and outside dismissal are all blocked, so
                    // only one request runs at a time.
                    busy = true
                    scope.launch {
                        // Text fields are trimmed before sending; withCoords receives the
                        // three-state location (new pick, removal, or neither).
                        val fields = Ambulance(
                            name = name.trim(),
                            phone = phone.trim(),
                            district = district.trim(),
                            upazilaId = upazilaId,
                            area = area.trim(),
                            vehicleNo = vehicleNo.trim(),
                            types = types.toList(),
                            fare = fare.trim(),
                            fareChart = fareChart.toApi(),
                            pictures = pictures,
                        ).withCoords(latitude, longitude, locationRemoved)
                        if (existing == null) {
                            AmbulanceApi.create(fields).result
                                .onSuccess { onSaved(it) }
                                .onFailure { error = it.message ?: tr("Couldn't add.", "যোগ করা যায়নি।") }
                        } else {
                            AmbulanceApi.update(existing.id, fields).result
                                .onSuccess { onSaved(it) }
                                .onFailure { error = it.message ?: tr("Couldn't save.", "সংরক্ষণ করা যায়নি।") }
                        }
                        // Cleared after either outcome; on failure the dialog stays open with the
                        // message so the user can retry.
                        busy = false
                    }
                }
            }, enabled = !busy && termsAccepted) { Text(tr("Save", "সেভ")) }
        },
        {
            TextButton(onClick = onDismiss, enabled = !busy) { Text(tr("Cancel", "বাতিল")) }
        },
    )
    // Checking existing here also lets its id and name be used inside the confirmation.
    if (showDelete && existing != null) {
        AlertDialog(
            onDismissRequest = { if (!busy) showDelete = false },
            confirmButton = {
                DeleteTextButton(enabled = !busy, onClick = {
                    busy = true
                    scope.launch {
                        // On failure the confirmation closes and the message appears in the form's
                        // error line.
                        runCatching { AmbulanceApi.delete(existing.id) }
                            .onSuccess { showDelete = false; onDeleted() }
                            .onFailure { e -> error = e.message; showDelete = false }
                        busy = false
                    }
                })
            },
            dismissButton = {
                TextButton(onClick = { showDelete = false }, enabled = !busy) { Text(tr("Cancel", "বাতিল")) }
            },
            title = { Text(tr("Remove this ambulance?", "এই অ্যাম্বুলেন্স সরাবেন?")) },
            text = { Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Blank parts are dropped, so an unnamed ambulance shows only its vehicle number
                // without a stray separator.
                Text(listOf(existing.name, existing.vehicleNo).filter(String::isNotBlank).joinToString(" · "))
                Text(tr("Its rating and call counts go with it.", "এর রেটিং আর ফোনের হিসাবও চলে যাবে।"),
                    style = MaterialTheme.typography.bodyMedium)
            } },
        )
    }
}

/** Horizontal-accuracy ceiling, in metres, for a base point fix. */
private const val BASE_MAX_ACCURACY_M = 200f

/**
 * Where the ambulance waits: pick it on a map or take a one-shot fix of the current
 * location, asking for the location permission first when needed.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun BaseLocationRow(
    hasLocation: Boolean,
    locationSet: Boolean,
    locationRemoved: Boolean,
    onPicked: (latitude: Double, longitude: Double) -> Unit,
    onCleared: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var locating by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // After the runtime-permission prompt: locate if any location permission was granted.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        if (result.values.any { it }) locate(scope, onPicked, { locating = it }, { error = it }, ctx)
        else error = tr("Location permission denied.", "লোকেশনের অনুমতি দেওয়া হয়নি।")
    }

    Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        Text(tr("Where the vehicle waits (stand / hospital gate) — not your home",
            "গাড়ি যেখানে অপেক্ষা করে (স্ট্যান্ড/হাসপাতাল গেট) — বাসা নয়"),
            style = MaterialTheme.typography.labelLarge)
        // A new pick takes precedence over a pending removal, which takes precedence over the
        // stored location.
        when {
            locationSet -> InfoText(tr("Vehicle location set", "গাড়ির জায়গা নেওয়া হয়েছে"))
            locationRemoved -> InfoText(tr("Location will be removed when you save.",
                "সেভ করলে জায়গা মুছে যাবে।"))
            hasLocation -> InfoText(tr("Location given. Update only if the waiting place changed.",
                "জায়গা দেওয়া আছে। অপেক্ষার জায়গা বদলালে তবেই আবার দিন।"))
            else -> InfoText(tr("Optional — stand there and tap. Nearby patients find you first; only the area (about 1 km) is kept.",
                "ঐচ্ছিক — সেখানে দাঁড়িয়ে চাপুন। কাছের রোগী আগে খুঁজে পাবেন; শুধু এলাকা (প্রায় ১ কিমি) রাখা হয়।"))
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)) {
            PickLocationButton(
                onCoordinates = onPicked,
            )
            Button(onClick = {
                // One-shot fix; ask for the permission first if it is missing.
                if (LocationClient.hasPermission(ctx)) {
                    locate(scope, onPicked, { locating = it }, { error = it }, ctx)
                } else {
                    // The result arrives in the launcher callback, which locates only if at least
                    // one location permission was granted.
                    permissionLauncher.launch(LocationClient.LOCATION_PERMISSIONS)
                }
            }) { Text(tr("Use my location", "আমার লোকেশন")) }
            // Clearing is offered only when a stored location exists; it marks the location for
            // removal on save.
            if (hasLocation) TextButton(onClick = onCleared) {
                Text(tr("Clear", "মুছুন"))
            }
            if (locating) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            }
        }
        ErrorText(error)
    }
}

/**
 * One-shot locate for the base point, capped at 25 s. A failed or timed-out fix, or one
 * less accurate than [BASE_MAX_ACCURACY_M], is reported as an error instead of picked.
 */
private fun locate(
    scope: CoroutineScope,
    onPicked: (latitude: Double, longitude: Double) -> Unit,
    setLocating: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    ctx: Context,
) = scope.launch {
    // Shows the spinner and clears the previous error before the attempt starts.
    setLocating(true)
    setError(null)
    // Any failure counts as no fix; only a real cancellation propagates.
    val fix = try {
        // Caps the fix at 25 000 ms; past that, withTimeoutOrNull yields null rather than
        // throwing.
        withTimeoutOrNull(25_000) { LocationClient.locateOnce(ctx) }
    } catch (e: Throwable) {
        // Timeouts and other failures become "no fix", but a real cancellation, such as the row
        // leaving composition, is rethrown so the coroutine ends instead of reporting an error.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    }
    // The spinner stops before either outcome is reported.
    setLocating(false)
    when {
        fix == null -> setError(tr(
            "Couldn't get your location. Turn on GPS and try again.",
            "লোকেশন পাওয়া যায়নি। GPS চালু করে আবার চেষ্টা করুন।"))
        // The third value is compared against the accuracy ceiling: a 350 m fix is rejected, a 150
        // m fix is picked.
        fix.third > BASE_MAX_ACCURACY_M -> setError(tr(
            "Couldn't get an accurate location — go outside and try again.",
            "লোকেশন ঠিকমতো পাওয়া যায়নি — বাইরে গিয়ে আবার চেষ্টা করুন"))
        else -> onPicked(fix.first, fix.second)
    }
}

/** "I accept the terms for service providers" checkbox with a link to read the terms. */
@Composable
internal fun ServiceTermsCheck(checked: Boolean, onChange: (Boolean) -> Unit) {
    val ctx = LocalContext.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The checked state belongs to the caller, which enables Save only when it is true.
        Checkbox(checked = checked, onCheckedChange = onChange)
        Column(Modifier.weight(1f)) {
            Text(tr("I accept the terms for service providers", "সেবাদাতাদের শর্ত মেনে নিচ্ছি"), style = MaterialTheme.typography.bodyMedium)
            Text(tr("Read the terms", "শর্তগুলো পড়ুন"), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 2.dp).clickable { openUrl(ctx, "https://app.example/terms") })
        }
    }
}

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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.data.LocationHelper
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
 * Add/edit an ambulance: name, phone, vehicle number, service types, base area and location,
 * fare list, free-text fare notes, the verification papers and the terms. Saving goes through
 * [Ambulances.save]; removing an existing one asks first.
 */
@Composable
internal fun AmbulanceEditDialog(
    existing: Ambulance?,
    profile: Profile,
    onDismiss: () -> Unit,
    onSaved: (Ambulances.SaveResult) -> Unit,
    onDeleted: () -> Unit,
) {
    // Tied to this dialog's composition; a save or delete still running is cancelled if the dialog
    // leaves.
    val scope = rememberCoroutineScope()
    // Prefill from the pending form when there is one, so an unfinished edit continues.
    val base = existing?.pendingForm ?: existing
    val name = remember { mutableStateOf(base?.name ?: "") }
    // A new entry defaults to the profile's phone and place.
    val phone = remember { mutableStateOf(base?.phone ?: profile.phone) }
    val vehicleNo = remember { mutableStateOf(base?.vehicleNo ?: "") }
    val types = remember { mutableStateOf(base?.types?.toSet() ?: emptySet()) }
    val district = remember { mutableStateOf<String?>(base?.district ?: profile.placeName) }
    val upazilaId = remember { mutableStateOf(base?.upazilaId) }
    val area = remember { mutableStateOf(base?.area ?: "") }
    val fare = remember { mutableStateOf(base?.fare ?: "") }
    val chart = remember { mutableStateOf(ChartDraft.of(base?.fareChart)) }
    // Location in three states: untouched (keep stored), new pick, or explicit removal.
    val baseLat = remember { mutableStateOf<Double?>(null) }
    val baseLng = remember { mutableStateOf<Double?>(null) }
    val clearBase = remember { mutableStateOf(false) }
    val docs = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // An existing ambulance has already accepted the terms.
    val agreed = remember { mutableStateOf(existing != null) }
    val busy = remember { mutableStateOf(false) }
    val askRemove = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }

    FormDialog(
        if (existing == null) tr("Add ambulance", "অ্যাম্বুলেন্স যোগ")
        else tr("Edit ambulance", "অ্যাম্বুলেন্স বদলান"),
        { if (!busy.value) onDismiss() },
        {
            AmbulanceEditDialogContent(
                existing, name, phone, vehicleNo, types, district, upazilaId, baseLat, clearBase, baseLng,
                area, chart, fare, docs, agreed, busy, askRemove, errorMsg,
            ).Content()
        },
        {
            AmbulanceSaveButton(
                existing, scope, onSaved, busy, district, name, phone, vehicleNo, types, docs, agreed, chart,
                upazilaId, errorMsg, area, fare, baseLat, baseLng, clearBase,
            )
        },
        {
            TextButton(onClick = onDismiss, enabled = !busy.value) { Text(tr("Cancel", "বাতিল")) }
        },
    )
    // Checking existing here also lets its id and name be used inside the confirmation.
    if (askRemove.value && existing != null) {
        AlertDialog(
            onDismissRequest = { if (!busy.value) askRemove.value = false },
            confirmButton = { AmbulanceRemoveButton(scope, existing, onDeleted, busy, askRemove, errorMsg) },
            dismissButton = { AmbulanceCancelRemoveButton(askRemove, busy) },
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
 * Where the ambulance waits: take a one-shot fix of the current location, asking for the
 * location permission first when needed, or clear the saved or picked base.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun BaseLocationRow(
    hasBase: Boolean,
    settingBase: Boolean,
    markedForClear: Boolean,
    onSetBase: (latitude: Double, longitude: Double) -> Unit,
    onClear: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val locating = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    // After the runtime-permission prompt: locate if any location permission was granted.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        if (result.values.any { it }) locateBaseLocation(scope, onSetBase, locating, error, ctx)
        else error.value = tr("Location permission denied.", "লোকেশনের অনুমতি দেওয়া হয়নি।")
    }

    Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        Text(tr("Where the vehicle waits (stand / hospital gate) — not your home",
            "গাড়ি যেখানে অপেক্ষা করে (স্ট্যান্ড/হাসপাতাল গেট) — বাসা নয়"),
            style = MaterialTheme.typography.labelLarge)
        // A new pick takes precedence over a pending removal, which takes precedence over the
        // stored location.
        when {
            settingBase -> InfoText(tr("Vehicle location set", "গাড়ির জায়গা নেওয়া হয়েছে"))
            markedForClear -> InfoText(tr("Location will be removed when you save.",
                "সেভ করলে জায়গা মুছে যাবে।"))
            hasBase -> InfoText(tr("Location given. Update only if the waiting place changed.",
                "জায়গা দেওয়া আছে। অপেক্ষার জায়গা বদলালে তবেই আবার দিন।"))
            else -> InfoText(tr("Optional — stand there and tap. Nearby patients find you first; only the area (about 1 km) is kept.",
                "ঐচ্ছিক — সেখানে দাঁড়িয়ে চাপুন। কাছের রোগী আগে খুঁজে পাবেন; শুধু এলাকা (প্রায় ১ কিমি) রাখা হয়।"))
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)) {
            BaseLocationRowContent(
                settingBase, ctx, scope, onSetBase, permissionLauncher, hasBase, markedForClear, onClear, locating, error,
            )
        }
        ErrorText(error.value)
    }
}

/**
 * One-shot locate for the base point, capped at 25 s. A failed or timed-out fix, or one
 * less accurate than [BASE_MAX_ACCURACY_M], is reported as an error instead of picked.
 */
internal fun locateBaseLocation(
    scope: CoroutineScope,
    onPicked: (latitude: Double, longitude: Double) -> Unit,
    locating: MutableState<Boolean>,
    error: MutableState<String?>,
    ctx: Context,
) = scope.launch {
    // Shows the spinner and clears the previous error before the attempt starts.
    locating.value = true
    error.value = null
    // Any failure counts as no fix; only a real cancellation propagates.
    val fix = try {
        // Caps the fix at 25 000 ms; past that, withTimeoutOrNull yields null rather than
        // throwing.
        withTimeoutOrNull(25_000) { LocationHelper.fresh(ctx) }
    } catch (e: Throwable) {
        // Timeouts and other failures become "no fix", but a real cancellation, such as the row
        // leaving composition, is rethrown so the coroutine ends instead of reporting an error.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    }
    // The spinner stops before either outcome is reported.
    locating.value = false
    when {
        fix == null -> error.value = (tr(
            "Couldn't get your location. Turn on GPS and try again.",
            "লোকেশন পাওয়া যায়নি। GPS চালু করে আবার চেষ্টা করুন।"))
        // The third value is compared against the accuracy ceiling: a 350 m fix is rejected, a 150
        // m fix is picked.
        fix.third > BASE_MAX_ACCURACY_M -> error.value = (tr(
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

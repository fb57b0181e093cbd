/*
 * Builds the ambulance pick-up place editor: a point from the device location or a Maps link, a
 * written location, and a district/upazila/union choice, all held in one AmbLocation. The
 * composable never changes the value itself; every change goes through onChange, and effects and
 * coroutines read the newest value and callback through the remembered states current and change.
 * locate and fromLink run in the composable's coroutine scope and report progress through a busy
 * tag ("gps" or "map") and failures through one error message. Both paths end in withPoint, which
 * sets the point and re-syncs district and upazila to it.
 */
package com.garreto.blood.ambulance

import android.Manifest
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.data.LocationHelper
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AreaChips
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch


val replacePlaceWarning: @Composable () -> Unit = {
    Text(
        tr(
            "Another app sent a place. It will replace the place already on the form.",
            "অন্য একটা অ্যাপ জায়গা পাঠিয়েছে। ফর্মে বসানো জায়গার বদলে এটা বসবে।",
        )
    )
}

val removeLabel: @Composable RowScope.() -> Unit = {
    Text(tr("Remove", "বাদ দিন"))
}

val landmarkHint: @Composable () -> Unit = {
    Text(
        tr(
            "Area / road / landmark — e.g. house 12, near the school gate",
            "এলাকা / রাস্তা / চেনা জায়গা — যেমন: বাসা ১২, স্কুল গেটের পাশে",
        )
    )
}

val useLastAddressLabel: @Composable RowScope.() -> Unit = {
    Text(tr("Use last address", "আগের ঠিকানা বসান"))
}

val allowLabel: @Composable RowScope.() -> Unit = {
    Text(tr("Allow", "অনুমতি দিন"))
}

/**
 * "Pick-up from": the caller gives the place by the current location,
 * by a place from Google Maps (shared or pasted link), or by the area
 * picker (district → upazila → union), plus a written location.
 */

private const val APPROX_ACCURACY_M = 200f

/**
 * @param required marks the written location as an error while there is
 * neither a point nor any text.
 * @param autoLocate fills the location on open, only when the location
 * permission was already granted.
 * @param showHint picks which explanation the permission dialog shows.
 */
@Composable
fun LocationInput(
    value: AmbLocation,
    onChange: (AmbLocation) -> Unit,
    required: Boolean,
    autoLocate: Boolean = true,
    showHint: Boolean = false,
) {
    val context = LocalContext.current
    // Which fetch is running: "gps" while locate waits for a fix, "map" while a link resolves,
    // null when idle. It drives the spinners and which buttons are enabled.
    var busy by remember { mutableStateOf<String?>(null) }
    // True while the explainer dialog before the system permission request is shown.
    var askPerm by remember { mutableStateOf(false) }
    // One message for the whole input. Each user action clears it first, so only the latest
    // failure is shown.
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // Fetches launched here outlive the effects that start them, such as the debounced link below.
    // They are cancelled only when LocationInput leaves composition.
    val scope = rememberCoroutineScope()
    val colors = MaterialTheme.colorScheme

    // Always the latest value and callback, for the effects and callbacks below.
    val current = rememberUpdatedState(value)
    val change = rememberUpdatedState(onChange)
    // The pickup remembered from a past request, read once.
    val lastPlace = remember { lastPickup(context) }

    // A point given without an upazila: resolve the area once.
    LaunchedEffect(Unit) {
        // Read once when the effect starts. For example, a draft restored with a point but no
        // upazilaId gets its district and upazila filled from that point. The point keeps its
        // source and approximate flag, and "gps" is used when the source is missing.
        val point = current.value.point
        if (point != null && current.value.upazilaId == null) {
            val (lat, lng) = point
            change.value(
                current.value.withPoint(
                    context,
                    lat,
                    lng,
                    current.value.pointFrom ?: "gps",
                    current.value.approximate,
                ),
            )
        }
    }

    // Auto-locate only when the permission is already granted, so no
    // permission dialog pops up unprompted.
    LaunchedEffect(Unit) {
        if (autoLocate && current.value.point == null && LocationHelper.hasPermission(context)) {
            locate(scope, context, { busy = it }, { errorMsg = it }, current, change)
        }
    }

    // Marks the place sheet as open while this input is shown.
    DisposableEffect(Unit) {
        SharedPlace.sheetOpen.value = true
        onDispose {
            SharedPlace.sheetOpen.value = false
        }
    }
    // A Maps link typed or pasted into the location box is resolved after a short pause.
    LaunchedEffect(value.landmark) {
        // The effect restarts on every edit of the text, which cancels the pending delay. The link
        // is read only after 700 ms with no typing. Once fromLink has launched, the resolve runs
        // in the outer scope and is not cancelled by further edits.
        if (MapsLink.LINK.containsMatchIn(value.landmark)) {
            delay(700)
            // true makes fromLink take the written location from the box text with the link
            // removed, instead of keeping the current landmark.
            fromLink(scope, current, { errorMsg = it }, { busy = it }, context, change, value.landmark, true)
        }
    }

    // A Maps link shared into the app from another app; ask before
    // replacing a point that is already set.
    var askShared by remember { mutableStateOf<String?>(null) }
    val sharedPlace = SharedPlace.text.value
    LaunchedEffect(sharedPlace) {
        // The shared text is cleared at once, so each share is handled exactly once even when this
        // input recomposes or is shown again.
        val incoming = sharedPlace ?: return@LaunchedEffect
        SharedPlace.text.value = null
        // With a point already set, the link is parked in askShared and the dialog below asks
        // before replacing it. Otherwise it is resolved right away.
        if (current.value.point != null) {
            askShared = incoming
        } else {
            fromLink(scope, current, { errorMsg = it }, { busy = it }, context, change, incoming)
        }
    }
    // Dismissing or "Keep current" just drops the parked link. The link has already been cleared
    // from SharedPlace, so it will not be offered again.
    askShared?.let { shared ->
        AlertDialog(
            onDismissRequest = { askShared = null },
            title = { Text(tr("Use this Maps location?", "এই ম্যাপের জায়গাটি ব্যবহার করবেন?")) },
            text = {
                Text(
                    tr(
                        "This place is already set. Use the Maps location instead?",
                        "এখন একটি জায়গা দেওয়া আছে। এর বদলে ম্যাপ থেকে আসা জায়গাটি ব্যবহার করব?",
                    ),
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    askShared = null
                    fromLink(scope, current, { errorMsg = it }, { busy = it }, context, change, shared)
                }) { Text(tr("Use this", "এটাই নিন")) }
            },
            dismissButton = {
                TextButton(onClick = { askShared = null }) { Text(tr("Keep current", "বর্তমানটাই রাখুন")) }
            },
        )
    }

    // Result of the location permission request.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.values.any { it }) {
            // Either fine or coarse is enough to try a fix. With coarse only, locate later marks
            // the point approximate through hasFine.
            locate(scope, context, { busy = it }, { errorMsg = it }, current, change)
        } else {
            errorMsg = tr(
                "Location permission not given — choose the area, or give a place from Google Maps. You can allow it in the phone's settings.",
                "\u09b2\u09cb\u0995\u09c7\u09b6\u09a8\u09c7\u09b0 \u0985\u09a8\u09c1\u09ae\u09a4\u09bf \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09b9\u09af\u09bc\u09a8\u09bf \u2014 \u098f\u09b2\u09be\u0995\u09be \u09ac\u09c7\u099b\u09c7 \u09a8\u09bf\u09a8, \u0985\u09a5\u09ac\u09be Google \u09ae\u09cd\u09af\u09be\u09aa \u09a5\u09c7\u0995\u09c7 \u099c\u09be\u09af\u09bc\u0997\u09be \u09a6\u09bf\u09a8\u0964 \u09ab\u09cb\u09a8\u09c7\u09b0 \u09b8\u09c7\u099f\u09bf\u0982\u09b8 \u09a5\u09c7\u0995\u09c7 \u0985\u09a8\u09c1\u09ae\u09a4\u09bf \u09a6\u09bf\u09a4\u09c7 \u09aa\u09be\u09b0\u09c7\u09a8\u0964",
            )
        }
    }

    // Order inside: the title, then either the found-point card or the two ways to give a point,
    // then the written location, the last place, the area chips, the auto-upazila note, and the
    // error.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.testTag("amb_location"),
    ) {
        Text(
            tr("Pick-up from", "\u0995\u09cb\u09a5\u09be \u09a5\u09c7\u0995\u09c7 \u09a8\u09c7\u09ac\u09c7"),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        // A located point shows a confirmation; before that, the ways to give one.
        if (value.point != null) {
            // The test tag tells a point from a Maps link ("map") apart from any other source.
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = colors.primaryContainer,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag(if (value.pointFrom == "map") "amb_map_ok" else "amb_gps_ok"),
            ) {
                Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        painterResource(R.drawable.ic_location_on),
                        contentDescription = null,
                        tint = colors.onPrimaryContainer,
                    )
                    Spacer(Modifier.size(8.dp))
                    Column(Modifier.weight(1f)) {
                        Text(
                            tr("Location found", "লোকেশন পাওয়া গেছে"),
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.Medium,
                            color = colors.onPrimaryContainer,
                        )
                        Text(
                            tr("A person at home can re-check it on a map.", "বাড়ির কেউ ম্যাপে যাচাই করে নিতে পারবে।"),
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.onPrimaryContainer,
                        )
                    }
                    // Clears the point and everything derived from it, including district (set to
                    // "") and the auto flag, but leaves the written location. The buttons for
                    // giving a new point then reappear.
                    TextButton(onClick = {
                        change.value(
                            value.copy(
                                point = null,
                                pointFrom = null,
                                upazilaId = null,
                                unionId = null,
                                approximate = false,
                                district = "",
                                upazilaAuto = false,
                            ),
                        )
                    }) {
                        Text(tr("Change", "বদলান"), color = colors.onPrimaryContainer)
                    }
                }
            }
            // Set by locate when accuracy is poor or only coarse permission is held, or carried
            // over from the value.
            if (value.approximate) {
                SmallNote(
                    tr(
                        "The place is approximate. Also write a landmark you know.",
                        "\u099c\u09be\u09af\u09bc\u0997\u09be \u0986\u09a8\u09c1\u09ae\u09be\u09a8\u09bf\u0995\u0964 \u099a\u09c7\u09a8\u09be \u099c\u09be\u09af\u09bc\u0997\u09be\u0993 \u09b2\u09bf\u0996\u09c1\u09a8\u0964",
                    ),
                )
            }
        } else {
            Button(onClick = {
                // With the permission already granted, fetch the fix now;
                // otherwise explain first and then ask.
                errorMsg = null
                if (LocationHelper.hasPermission(context)) {
                    locate(scope, context, { busy = it }, { errorMsg = it }, current, change)
                } else {
                    askPerm = true
                }
            }, enabled = busy == null, modifier = Modifier.fillMaxWidth().height(48.dp).testTag("amb_gps")) {
                // Shows the busy look only for a GPS fetch. The button itself is disabled while
                // either fetch runs.
                ButtonContent(
                    busy == "gps",
                    tr("Current location", "\u098f\u0996\u09a8\u0995\u09be\u09b0 \u099c\u09be\u09af\u09bc\u0997\u09be"),
                    R.drawable.ic_location_on,
                )
            }
            // Opens Google Maps at the chosen district, if there is one.
            OutlinedButton(
                onClick = {
                    errorMsg = null
                    Districts.ALL.firstOrNull { it.bn == value.district }?.let { district ->
                        MapsLink.open(context, district.lat, district.lng, false)
                    }
                },
                enabled = busy != "map",
                modifier = Modifier.fillMaxWidth().testTag("amb_map"),
            ) {
                // This button stays enabled during a GPS fetch and is disabled only while a link
                // resolves. It does nothing when value.district matches no entry's bn name in
                // Districts.ALL.
                ButtonContent(
                    busy == "map",
                    tr(
                        "Give a place from Google Maps",
                        "Google \u09ae\u09cd\u09af\u09be\u09aa \u09a5\u09c7\u0995\u09c7 \u099c\u09be\u09af\u09bc\u0997\u09be \u09a6\u09bf\u09a8",
                    ),
                    R.drawable.ic_map,
                )
            }
            SmallNote(
                tr(
                    "In Google Maps, press and hold the place → Share → Lifolo. Or paste the link below.",
                    "Google \u09ae\u09cd\u09af\u09be\u09aa\u09c7 \u099c\u09be\u09af\u09bc\u0997\u09be\u099f\u09be \u099a\u09c7\u09aa\u09c7 \u09a7\u09b0\u09c1\u09a8 \u2192 \u09b6\u09c7\u09af\u09bc\u09be\u09b0 \u2192 Lifolo\u0964 \u0985\u09a5\u09ac\u09be \u09b2\u09bf\u0982\u0995 \u09a8\u09bf\u099a\u09c7\u09b0 \u0998\u09b0\u09c7 \u09aa\u09c7\u09b8\u09cd\u099f \u0995\u09b0\u09c1\u09a8\u0964",
                ),
            )
        }
        // The written location; a Maps link may be longer than plain text.
        OutlinedTextField(
            value = value.landmark,
            onValueChange = { updated ->
                errorMsg = null
                change.value(
                    value.copy(landmark = updated.take(if (MapsLink.LINK.containsMatchIn(updated)) 600 else 160)),
                )
            },
            label = {
                Text(
                    tr(
                        if (value.point != null) "Write the location (optional)" else "Write the location",
                        if (value.point != null) {
                            "\u09b2\u09cb\u0995\u09c7\u09b6\u09a8 \u09b2\u09bf\u0996\u09c1\u09a8 (\u0990\u099a\u09cd\u099b\u09bf\u0995)"
                        } else {
                            "\u09b2\u09cb\u0995\u09c7\u09b6\u09a8 \u09b2\u09bf\u0996\u09c1\u09a8"
                        },
                    ),
                )
            },
            placeholder = { Text(tr("Road, area, a landmark nearby", "রাস্তা, এলাকা, কাছের চেনা জায়গা")) },
            modifier = Modifier.fillMaxWidth().testTag("amb_pickup"),
            isError = required && value.point == null && value.landmark.isBlank(),
        )
        // The last pickup, one tap, when it is not the one already shown.
        if (lastPlace.isNotBlank() && value.landmark.trim() != lastPlace) {
            // Shown only when a past pickup exists and differs from the current text after
            // trimming. The tap replaces the written location and touches no point or area field.
            TextButton(
                onClick = {
                    errorMsg = null
                    change.value(value.copy(landmark = lastPlace))
                },
                modifier = Modifier.testTag("amb_use_last"),
            ) { Text(tr("Use last place", "আগের জায়গা")) }
        }
        // The callback gets the district, upazila and union chosen in the chips. A null district
        // means the district was left as it is.
        AreaChips(
            value.district,
            value.upazilaId,
            value.unionId,
            { d, u, n ->
                val picked = d ?: value.district
                // For example, changing Dhaka to Khulna clears the point, its source, and the
                // approximate flag. Picking another upazila inside the same district keeps the
                // point and approximate. In both cases upazilaAuto turns off, because the upazila
                // is now hand-picked.
                val districtPicked = picked != value.district
                change.value(
                    value.copy(
                        district = picked,
                        upazilaId = u,
                        unionId = n,
                        // Another district drops the point; the same one keeps it.
                        point = if (districtPicked) null else value.point,
                        pointFrom = if (districtPicked) null else value.pointFrom,
                        upazilaAuto = false,
                        approximate = !districtPicked && value.approximate,
                    ),
                )
            },
            false,
        )
        // withPoint sets upazilaAuto only when it found the nearest upazila itself.
        if (value.upazilaAuto) {
            SmallNote(
                tr(
                    "Upazila taken from the location — change it if wrong.",
                    "\u0989\u09aa\u099c\u09c7\u09b2\u09be \u099c\u09be\u09af\u09bc\u0997\u09be \u09a5\u09c7\u0995\u09c7 \u09a8\u09c7\u0993\u09af\u09bc\u09be \u2014 \u09ad\u09c1\u09b2 \u09b9\u09b2\u09c7 \u09ac\u09a6\u09b2\u09be\u09a8\u0964",
                ),
            )
        }
        // Shared by both fetch paths, the permission result and the link parser.
        ErrorText(errorMsg)
    }

    // A short explanation before the system permission request.
    if (askPerm) {
        // Both location permissions are requested together. The launcher result above then decides
        // whether to locate.
        AlertDialog(
            onDismissRequest = { askPerm = false },
            title = { Text(tr("Allow location?", "লোকেশনের অনুমতি দেবেন?")) },
            text = { Text(placeWhy(showHint)) },
            confirmButton = {
                TextButton(onClick = {
                    askPerm = false
                    permLauncher.launch(
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                        ),
                    )
                }) { Text(tr("Allow", "অনুমতি দিন")) }
            },
            dismissButton = { TextButton(onClick = { askPerm = false }) { Text(tr("Not now", "এখন না")) } },
        )
    }
}

/**
 * Reads the place behind a Maps link and sets it as the point. When the
 * link came from the location box, the rest of the text becomes the
 * written location.
 */
private fun fromLink(
    scope: CoroutineScope,
    current: State<AmbLocation>,
    setError: (String?) -> Unit,
    setBusy: (String?) -> Unit,
    context: Context,
    change: State<(AmbLocation) -> Unit>,
    url: String,
    wasAutoDebounce: Boolean = false,
) {
    // Debounced input, for example "house 12   <link>  gate", becomes "house 12 gate": every match
    // of MapsLink.LINK is removed, whitespace runs shrink to one space, and the result is trimmed
    // and cut to 160 chars. A shared or confirmed link keeps the landmark the form already has.
    val asAddress = if (wasAutoDebounce) {
        MapsLink.LINK.replace(url, "").replace(Regex("\\s+"), " ").trim().take(160)
    } else {
        current.value.landmark
    }
    // Parsing runs synchronously. Only text that MapsLink.parse accepts reaches the coroutine, so
    // a bad link fails at once without setting busy.
    val parsed = MapsLink.parse(url)
    // Clears any earlier message before this attempt.
    setError(null)
    if (parsed == null) {
        setError(tr(
            "Couldn't find a place in this link — in Google Maps, press and hold the place, then Share.",
            "\u098f\u0987 \u09b2\u09bf\u0982\u0995\u09c7 \u099c\u09be\u09af\u09bc\u0997\u09be \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf \u2014 Google \u09ae\u09cd\u09af\u09be\u09aa\u09c7 \u099c\u09be\u09af\u09bc\u0997\u09be\u099f\u09be \u099a\u09c7\u09aa\u09c7 \u09a7\u09b0\u09c7 \"\u09b6\u09c7\u09af\u09bc\u09be\u09b0\" \u099a\u09be\u09aa\u09c1\u09a8\u0964",
        ))
        return
    }
    // An At link already holds coordinates. A Short link has to be resolved by MapsLink.resolve,
    // so only that branch does real waiting.
    scope.launch {
        setBusy("map")
        // Cancellation still propagates; other failures become an error message.
        val result = try {
            Result.success(
                when (parsed) {
                    is MapsLink.Parsed.At -> parsed.lat to parsed.lng
                    is MapsLink.Parsed.Short -> MapsLink.resolve(parsed.url)
                },
            )
        } catch (e: Throwable) {
            // Real cancellation, such as the input leaving composition, is rethrown. A
            // TimeoutCancellationException is treated as an ordinary failure and shown to the
            // user.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // Busy is cleared before the result is applied, whether the resolve succeeded or failed.
        setBusy(null)
        // Reads current.value at completion, so edits made during the resolve are kept, apart from
        // the landmark that asAddress overwrites.
        result.onSuccess { point ->
            change.value(
                current.value.copy(landmark = asAddress).withPoint(context, point.first, point.second, from = "map"),
            )
        }.onFailure { e ->
            setError(e.userText())
        }
    }
}

/**
 * Gets one fresh fix and turns it into the point, or into an error message. It is started by
 * auto-locate, the permission result and the current-location button.
 */
private fun locate(
    scope: CoroutineScope,
    context: Context,
    setBusy: (String?) -> Unit,
    setError: (String?) -> Unit,
    current: State<AmbLocation>,
    change: State<(AmbLocation) -> Unit>,
) {
    // Runs in the input's scope. Calling it twice starts two fetches, and the second result is
    // dropped by the point check below.
    scope.launch {
        setBusy("gps")
        setError(null)
        // Latitude, longitude and accuracy in metres, or null.
        val loc = LocationHelper.fresh(context)
        // Busy is cleared before the result is judged, so the buttons come back even when the
        // result is dropped.
        setBusy(null)
        if (current.value.point == null) { // a place fill may have raced in
            if (loc == null) {
                setError(tr(
                    "Couldn't get your location — choose the area, or give a place from Google Maps.",
                    "\u098f\u0996\u09a8\u0995\u09be\u09b0 \u099c\u09be\u09af\u09bc\u0997\u09be \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf \u2014 \u098f\u09b2\u09be\u0995\u09be \u09ac\u09c7\u099b\u09c7 \u09a8\u09bf\u09a8, \u0985\u09a5\u09ac\u09be Google \u09ae\u09cd\u09af\u09be\u09aa \u09a5\u09c7\u0995\u09c7 \u099c\u09be\u09af\u09bc\u0997\u09be \u09a6\u09bf\u09a8\u0964",
                ))
            } else if (!Districts.inBangladesh(loc.first, loc.second)) {
                // A fix outside the country is not accepted.
                setError(Districts.outsideText())
            } else {
                // A fix counts as approximate when its accuracy exceeds 200 m or fine permission
                // is known to be missing. For example, 350 m gives approximate, while 50 m with
                // fine granted does not. A null from hasFine does not mark it approximate.
                change.value(
                    current.value.withPoint(
                        context, loc.first, loc.second, from = "gps",
                        approximate = loc.third > APPROX_ACCURACY_M ||
                            LocationHelper.hasFine(context) == false,
                    ),
                )
            }
        }
    }
}

/** The permission explainer's text, by caller type. */
fun placeWhy(showHint: Boolean): String = if (showHint) {
    // The owner/driver version: says who sees the place and for how long.
    tr(
        "It helps the driver find you. The owner and the driver they give the trip see it once you agree, and it is deleted 24 hours after the request ends. You can skip it — choose the area or give a place from Google Maps.",
        "\u098f\u0996\u09a8\u0995\u09be\u09b0 \u099c\u09be\u09af\u09bc\u0997\u09be \u09a6\u09bf\u09b2\u09c7 \u099a\u09be\u09b2\u0995 \u09b8\u09b9\u099c\u09c7 \u0996\u09c1\u0981\u099c\u09c7 \u09aa\u09be\u09a8\u0964 \u0986\u09aa\u09a8\u09bf \u09b0\u09be\u099c\u09bf \u09b9\u09b2\u09c7 \u09ae\u09be\u09b2\u09bf\u0995 \u0986\u09b0 \u09a4\u09be\u0981\u09b0 \u09a6\u09c7\u0993\u09af\u09bc\u09be \u099a\u09be\u09b2\u0995 \u09a6\u09c7\u0996\u09c7\u09a8, \u0985\u09a8\u09c1\u09b0\u09cb\u09a7 \u09b6\u09c7\u09b7 \u09b9\u0993\u09af\u09bc\u09be\u09b0 \u09e8\u09ea \u0998\u09a3\u09cd\u099f\u09be \u09aa\u09b0 \u09ae\u09c1\u099b\u09c7 \u09af\u09be\u09af\u09bc\u0964 \u09a8\u09be \u09a6\u09bf\u09b2\u09c7\u0993 \u099a\u09b2\u09ac\u09c7 \u2014 \u098f\u09b2\u09be\u0995\u09be \u09ac\u09c7\u099b\u09c7 \u09a8\u09bf\u09a8 \u09ac\u09be Google \u09ae\u09cd\u09af\u09be\u09aa \u09a5\u09c7\u0995\u09c7 \u099c\u09be\u09af\u09bc\u0997\u09be \u09a6\u09bf\u09a8\u0964",
    )
} else {
    // The caller version: says the nearest ambulance gets the call first and only the accepting
    // driver sees the place.
    tr(
        "It helps the nearest ambulance get your call first. Only the driver who accepts sees it, and it is deleted 24 hours after the request ends. You can skip it — choose the area or give a place from Google Maps.",
        "\u098f\u0996\u09a8\u0995\u09be\u09b0 \u099c\u09be\u09af\u09bc\u0997\u09be \u09a6\u09bf\u09b2\u09c7 \u09b8\u09ac\u099a\u09c7\u09af\u09bc\u09c7 \u0995\u09be\u099b\u09c7\u09b0 \u0985\u09cd\u09af\u09be\u09ae\u09cd\u09ac\u09c1\u09b2\u09c7\u09a8\u09cd\u09b8 \u0986\u0997\u09c7 \u0996\u09ac\u09b0 \u09aa\u09be\u09af\u09bc\u0964 \u09b6\u09c1\u09a7\u09c1 \u09b0\u09be\u099c\u09bf \u09b9\u0993\u09af\u09bc\u09be \u099a\u09be\u09b2\u0995 \u09a6\u09c7\u0996\u09ac\u09c7\u09a8, \u0985\u09a8\u09c1\u09b0\u09cb\u09a7 \u09b6\u09c7\u09b7 \u09b9\u0993\u09af\u09bc\u09be\u09b0 \u09e8\u09ea \u0998\u09a3\u09cd\u099f\u09be \u09aa\u09b0 \u09ae\u09c1\u099b\u09c7 \u09af\u09be\u09af\u09bc\u0964 \u09a8\u09be \u09a6\u09bf\u09b2\u09c7\u0993 \u099a\u09b2\u09ac\u09c7 \u2014 \u098f\u09b2\u09be\u0995\u09be \u09ac\u09c7\u099b\u09c7 \u09a8\u09bf\u09a8 \u09ac\u09be Google \u09ae\u09cd\u09af\u09be\u09aa \u09a5\u09c7\u0995\u09c7 \u099c\u09be\u09af\u09bc\u0997\u09be \u09a6\u09bf\u09a8\u0964",
    )
}

/**
 * Sets the point and syncs district and upazila to it: the district from
 * the point, the nearest upazila in it. A hand-picked upazila in the same
 * district is kept when no upazila is found.
 */
fun AmbLocation.withPoint(
    context: Context,
    lat: Double,
    lng: Double,
    from: String,
    approximate: Boolean = false,
): AmbLocation {
    // The district is looked up from the point. Any failure except real cancellation gives null,
    // and the current district is used instead.
    val spot = try {
        Districts.at(context, lat, lng).bn
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    }
    // the is the district the result will hold: the looked-up one, or the current one when the
    // lookup failed.
    val the = spot ?: district
    // Finds the upazila nearest to the point within that district. A failure is treated as no
    // upazila found.
    val synced = try {
        MapsLink.nearestUpazila(context, the, lat, lng)
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    }
    // A hand-picked upazila survives only if the district is unchanged and the upazila was not set
    // automatically earlier.
    val keptUpazila = if (the == district && !upazilaAuto) upazilaId else null
    // The union survives only together with a kept upazila. For example, with district A,
    // hand-picked upazila U1 and union N1, and a point in A where no upazila is found, the result
    // keeps U1 and N1. If U2 is found, the result has U2, no union, and upazilaAuto set.
    val keptUnion = if (synced == null && keptUpazila != null) unionId else null
    // The point and its source are always replaced. approximate is taken from the argument and
    // defaults to false, so an existing approximate flag is not carried over.
    return copy(
        district = the,
        upazilaId = synced ?: keptUpazila,
        unionId = keptUnion,
        point = lat to lng,
        pointFrom = from,
        upazilaAuto = synced != null,
        approximate = approximate,
    )
}

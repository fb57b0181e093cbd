/*
 * Provides three composables that obtain a location and turn it into a district. GpsButton and
 * PreciseGpsButton each check or request a location permission, then run a coroutine that asks
 * LocationHelper for a fix, maps it through Districts.atOrNull, and either reports the coordinates
 * and the district's bn value through onLocated or shows an error string built by tr.
 * LocationPicker offers the same GPS path plus a searchable list from Districts.search, and
 * reports through onPicked with a mode of "gps" or "manual". Each composable keeps its own busy
 * and error state in remember and resets it at the start of every attempt.
 */
package com.garreto.blood.core.ui

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.data.LocationHelper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Largest accepted accuracy value, in metres, compared against the third element of the fix from
 * LocationHelper.precise. For example, a value of 150 passes on to the district check, while 350
 * is rejected with the "go outside" message.
 */
private const val PIN_MAX_ACCURACY_M = 200f

/**
 * Button that gets the current location and resolves the district.
 */
@Composable
fun GpsButton(
    text: String,
    onLocated: (lat: Double, lng: Double, district: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // True while a lookup runs. It disables the button, so a second tap cannot start an
    // overlapping coroutine that races on error.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Assumes permission is already granted. It is called only from the click handler after
    // hasPermission succeeds, or from the launcher callback after a grant.
    fun locate() {
        scope.launch {
            // Clearing error here removes a message left by a previous failed attempt before the
            // new one starts.
            busy = true; error = null
            val loc = try {
                LocationHelper.current(context)
            } catch (e: Throwable) {
                // Real cancellation propagates; a timeout or any other failure means "no location".
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
            // busy is cleared before the district lookup, so the button re-enables whatever the
            // outcome.
            busy = false
            // district stays null both when there is no location and when atOrNull finds no
            // district. The when below tells the two apart by testing loc first, which also
            // smart-casts loc to non-null in the later branches.
            val district = loc?.let { Districts.atOrNull(context, it.first, it.second) }
            when {
                loc == null -> error = tr(
                    "Couldn't get your location. Turn on GPS and try again.",
                    "লোকেশন পাওয়া যায়নি। GPS চালু করে আবার চেষ্টা করুন।"
                )
                district == null -> error = Districts.outsideText()
                else -> onLocated(loc.first, loc.second, district.bn)
            }
        }
    }

    // Only coarse location is requested here. A denial sets the error and locate never runs.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) locate() else error = tr(
            "Location permission denied.", "লোকেশনের অনুমতি দেওয়া হয়নি।"
        )
    }

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The click handler requests permission only when it is missing, so later taps go straight
        // to locate once access is granted.
        OutlinedButton(
            onClick = {
                if (LocationHelper.hasPermission(context)) locate()
                else launcher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
            },
            enabled = !busy
        ) { ButtonContent(busy, text, R.drawable.ic_location_on) }
        ErrorText(error)
    }
}

/**
 * Precise GPS fix: requests fine location, gives up after 25 seconds, and rejects fixes
 * worse than [PIN_MAX_ACCURACY_M] metres. Requires location to be on.
 */
@Composable
fun PreciseGpsButton(
    text: String,
    onLocated: (lat: Double, lng: Double, district: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    fun locate() {
        scope.launch {
            busy = true; error = null
            val fix = try {
                // withTimeoutOrNull yields null after 25,000 ms. A timeout therefore falls into
                // the same "couldn't get your location" branch as a failure.
                withTimeoutOrNull(25_000) { LocationHelper.precise(context) }
            } catch (e: Throwable) {
                // Real cancellation propagates; a timeout or any other failure means "no location".
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
            busy = false
            // The district is computed before the accuracy test but is used only after that test
            // passes.
            val district = fix?.let { Districts.atOrNull(context, it.first, it.second) }
            when {
                fix == null -> error = tr(
                    "Couldn't get your location. Turn on GPS and try again.",
                    "লোকেশন পাওয়া যায়নি। GPS চালু করে আবার চেষ্টা করুন।"
                )
                // fix is smart-cast to non-null here because the previous branch handled null. An
                // inaccurate fix is rejected even when it lies inside a district.
                fix.third > PIN_MAX_ACCURACY_M -> error = tr(
                    "Couldn't get an accurate location — go outside and try again.",
                    "লোকেশন ঠিকমতো পাওয়া যায়নি — বাইরে গিয়ে আবার চেষ্টা করুন"
                )
                district == null -> error = Districts.outsideText()
                else -> onLocated(fix.first, fix.second, district.bn)
            }
        }
    }

    // The callback proceeds if either permission was granted, so a coarse-only grant still runs
    // locate. A later tap asks again, because the click handler checks hasFine rather than coarse
    // access.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.values.any { it }) locate() else error = tr(
            "Location permission denied.", "লোকেশনের অনুমতি দেওয়া হয়নি।"
        )
    }

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        OutlinedButton(
            onClick = {
                if (LocationHelper.hasFine(context)) locate()
                else launcher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            },
            enabled = !busy
        ) { ButtonContent(busy, text, R.drawable.ic_location_on) }
        ErrorText(error)
    }
}

/**
 * Location picker: either
 *  - use GPS (if [showGps]) → reverse-geocode locally to a district, or
 *  - search and pick a district from the bundled list.
 * The GPS fix or the picked district's coordinates are returned via [onPicked]
 * along with how the location was set ("gps" or "manual").
 *
 * - [title]/[onCancel]: when a back handler is given, shows a back-arrow top bar;
 *   otherwise a plain title.
 * - [initialDistrict]: the currently chosen district, highlighted in the list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocationPicker(
    title: String,
    showGps: Boolean,
    initialDistrict: String?,
    onPicked: (lat: Double, lng: Double, district: String, locationMode: String) -> Unit,
    onCancel: (() -> Unit)?,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var gpsBusy by remember { mutableStateOf(false) }
    var localError by remember { mutableStateOf<String?>(null) }
    var districtQuery by remember { mutableStateOf("") }

    // Follows the same flow as GpsButton.locate, but success calls onPicked with mode "gps", and
    // the error text points the user to the district list instead.
    fun useGps() {
        scope.launch {
            gpsBusy = true; localError = null
            val loc = try {
                LocationHelper.current(context)
            } catch (e: Throwable) {
                // Real cancellation propagates; a timeout or any other failure means "no location".
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
            gpsBusy = false
            if (loc == null) {
                localError = tr(
                    "Couldn't get your location. Turn on GPS or pick a district.",
                    "লোকেশন পাওয়া যায়নি। GPS চালু করুন বা জেলা বেছে নিন।"
                )
            } else {
                val district = Districts.atOrNull(context, loc.first, loc.second)
                if (district == null) localError = Districts.outsideText()
                else onPicked(loc.first, loc.second, district.bn, "gps")
            }
        }
    }

    // After a denial the district list is the only way forward, and the error text tells the user
    // so.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) useGps() else localError = tr(
            "Location permission denied. Pick a district.",
            "লোকেশনের অনুমতি দেওয়া হয়নি। জেলা বেছে নিন।"
        )
    }

    Scaffold(topBar = {
        if (onCancel != null) BackTopBar(title, onCancel) else TopAppBar(title = { Text(title, fontWeight = FontWeight.Bold) })
    }) { inner ->
        LazyColumn(
            modifier = Modifier.padding(inner).fillMaxSize().padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // When showGps is false, the GPS button, its error text and the divider are left out
            // entirely. useGps is then unreachable and localError is never set or shown.
            if (showGps) {
                item {
                    Button(
                        onClick = {
                            if (LocationHelper.hasPermission(context)) useGps()
                            else launcher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
                        },
                        enabled = !gpsBusy,
                        modifier = Modifier.fillMaxWidth()
                    ) { ButtonContent(gpsBusy, tr("Use my GPS location", "আমার লোকেশন ব্যবহার করুন"), R.drawable.ic_location_on) }
                    // Any GPS or permission error appears directly under the GPS button, inside
                    // the same list item.
                    ErrorText(localError)
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        HorizontalDivider(modifier = Modifier.weight(1f))
                        Text(
                            "  ${tr("or choose", "অথবা বেছে নিন")}  ",
                            style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        HorizontalDivider(modifier = Modifier.weight(1f))
                    }
                }
            }

            item {
                Text(
                    tr("Choose your district", "আপনার জেলা বেছে নিন"),
                    style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold
                )
                // The warning appears while no district has been chosen; a null or whitespace-only
                // initialDistrict counts as none.
                if (initialDistrict.isNullOrBlank()) {
                    Text(
                        tr("A district is required to continue.", "এগিয়ে যেতে জেলা নির্বাচন করা বাধ্যতামূলক।"),
                        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(top = 2.dp)
                    )
                }
            }
            item {
                OutlinedTextField(
                    value = districtQuery, onValueChange = { districtQuery = it },
                    label = { Text(tr("Search district", "জেলা খুঁজুন")) }, singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The list is recomputed from districtQuery on every recomposition, so each keystroke
            // in the search field narrows it immediately.
            val matches = Districts.search(districtQuery)
            // An empty result shows a single hint item, and the items call below then renders
            // nothing.
            if (matches.isEmpty()) {
                item {
                    Text(
                        tr("No district found.", "কোনো জেলা পাওয়া যায়নি।"),
                        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            // Rows are keyed by bn, so bn values must be unique within matches, since LazyColumn
            // rejects duplicate keys. picked compares bn with the trimmed initialDistrict while
            // ignoring case. A value with surrounding spaces or different letter case therefore
            // still highlights its row, and a null initialDistrict highlights none.
            items(matches, key = { it.bn }) { d ->
                val picked = d.bn.equals(initialDistrict?.trim(), ignoreCase = true)
                val shape = RoundedCornerShape(10.dp)
                // clip comes before background so the primary fill follows the rounded shape,
                // while unpicked rows get an outline of the same shape instead. Clicking any row,
                // including the picked one, reports that district's stored lat and lng with mode
                // "manual".
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clip(shape)
                        .then(
                            if (picked) Modifier.background(MaterialTheme.colorScheme.primary)
                            else Modifier.border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
                        )
                        .clickable { onPicked(d.lat, d.lng, d.bn, "manual") }
                        .padding(horizontal = 12.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Text colour switches to onPrimary on the picked row so it stays readable on
                    // the primary fill.
                    Text(
                        "${d.bn}  ·  ${d.en}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (picked) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.weight(1f)
                    )
                    // The check icon is a second cue for the picked row besides the fill colour;
                    // it has no content description.
                    if (picked) Icon(
                        Icons.Filled.Check, contentDescription = null,
                        tint = MaterialTheme.colorScheme.onPrimary, modifier = Modifier.size(18.dp)
                    )
                }
            }
        }
    }
}

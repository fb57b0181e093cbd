/*
 * Builds two prescription dialogs: one for choosing a pharmacy to send a prescription to, and one
 * for taking an order back from a pharmacy. PharmacyPickDialog keeps its state in MutableState
 * holders and passes them to PharmacyPickDialogContent, AreaSheet and OnlineOrderDialog. Those
 * children write to the holders, and the writes restart the loading effects here. Listing waits
 * until `located` is true, which in shop mode with permission happens only after a location
 * attempt. WithdrawDialog shares its busy, error and notAvailable states between its body and its
 * confirm button.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.data.LocationHelper
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.userText
import com.garreto.blood.listings.AreaSheet
import com.garreto.blood.listings.Listing
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.FormDialog
import kotlinx.coroutines.launch

@Composable
internal fun PharmacyPickDialog(
    rx: Rx,
    profile: Profile,
    mode: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A null district stops any listing from loading (see the listing effect) until one is picked
    // from the area sheet.
    val districtState = remember { mutableStateOf<String?>(profile.placeName) }
    var district by districtState
    var here by remember { mutableStateOf<Pair<Double, Double>?>(null) }
    var hereDistrict by remember { mutableStateOf<String?>(null) }
    // Only shop mode with location permission waits for a GPS fix before listing.
    var located by remember {
        // When this starts true, the location effect returns at once and the listing effect loads
        // straight away for the profile's district.
        mutableStateOf(mode != "shop" || !LocationHelper.hasPermission(context))
    }
    val listState = remember { mutableStateOf<List<PharmOption>?>(null) }
    var list by listState
    val errorState = remember { mutableStateOf<String?>(null) }
    var errorMsg by errorState
    // The id of the shop being sent to, or "code" while a scanned or typed code is looked up.
    val busy = remember { mutableStateOf<String?>(null) }
    val showArea = remember { mutableStateOf(false) }
    val nameState = remember { mutableStateOf("") }
    val nameQuery by nameState
    val shopCode = remember { mutableStateOf("") }
    val orderOption = remember { mutableStateOf<PharmOption?>(null) }

    // Keyed on Unit, so it runs once per dialog. It always ends by setting located to true, so
    // listing goes ahead even when no fix or district is found.
    LaunchedEffect(Unit) {
        if (located) return@LaunchedEffect
        val point = try {
            LocationHelper.current(context)
        } catch (e: Throwable) {
            // TimeoutCancellationException is a subclass of CancellationException. Only real
            // cancellation, such as the dialog leaving composition, is rethrown; a timeout is
            // treated as having no fix.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        if (point != null) {
            val (lat, lng) = point
            here = lat to lng
            val bn = try {
                Districts.at(context, lat, lng).bn
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
            if (bn != null) {
                district = bn
                hereDistrict = bn
            }
        }
        located = true
    }

    // A change to any key cancels the running block and starts a new one. A keystroke within 400
    // ms therefore cancels the pending delay, and only the last query is sent.
    LaunchedEffect(district, located, nameQuery) {
        val selected = district
        if (selected == null || !located) return@LaunchedEffect
        // Debounce typing in the name filter.
        if (nameQuery.isNotBlank()) {
            delay(400L)
        }
        list = null
        // The GPS point is only used while the chosen district is the one it was found in.
        val (lat, lng) = here?.takeIf { Districts.same(hereDistrict, selected) }
            ?: Listing.profilePoint(profile, selected, null)
            ?: Pair(null, null)
        val options = try {
            RxNet.pharmacyOptions(rx.id, selected, lat, lng, mode, nameQuery.trim())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // On failure the list becomes empty rather than null, so it no longer reads as
            // loading. A later successful load clears the message.
            errorMsg = e.userText()
            list = emptyList()
            return@LaunchedEffect
        }
        list = options
        errorMsg = null
    }

    FullScreenDialog(onDismiss) {
        // PharmacyPickDialogContent returns a composable lambda, and the trailing () invokes it
        // inside the dialog.
        PharmacyPickDialogContent(mode, onDismiss, errorState, context, scope, rx, onConfirm, busy, nameState,
            shopCode, districtState, showArea, listState, orderOption)()
    }

    if (showArea.value) {
        // Picking an area only replaces the district. That change restarts the listing effect with
        // the new district.
        AreaSheet(
            district,
            null,
            null,
            { name, _, _ -> district = name },
            { showArea.value = false },
        )
    }

    val option = orderOption.value
    if (option != null) {
        // Confirming reports the option's name to the caller, then clears orderOption so this
        // dialog closes.
        OnlineOrderDialog(rx, option, profile, { orderOption.value = null }) {
            onConfirm(option.name)
            orderOption.value = null
        }
    }
}

// Confirms taking an order back from a pharmacy; dismissing is blocked while the request runs.
@Composable
fun WithdrawDialog(
    pharmacyName: String,
    photo: Boolean,
    onDismiss: () -> Unit,
    withdraw: suspend (notAvailable: Boolean) -> Unit,
    onDone: () -> Unit,
) {
    // The scope lets the confirm button launch the suspending withdraw call, which is tied to this
    // dialog's lifetime.
    val coroutineScope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Starts on "they don't have the medicines".
    val notAvailable = remember { mutableStateOf(true) }
    // Both dismiss routes are inert while busy. The dismiss callback checks busy.value, and the
    // Cancel button is disabled.
    FormDialog(
        tr(
            "Take back from $pharmacyName?",
            "$pharmacyName \u09a5\u09c7\u0995\u09c7 \u09ab\u09bf\u09b0\u09bf\u09af\u09bc\u09c7 \u09a8\u09c7\u09ac\u09c7\u09a8?",
        ),
        { if (!busy.value) onDismiss() },
        { WithdrawDialogBody(photo, notAvailable, errorMsg)() },
        { WithdrawDialogButton(coroutineScope, withdraw, onDone, busy, errorMsg, notAvailable)() },
        {
            TextButton(onClick = onDismiss, enabled = !busy.value) {
                Text(tr("Cancel", "বাতিল"))
            }
        },
    )
}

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
private fun PharmacyPickDialog(
    rx: Rx,
    profile: Profile,
    mode: String,
    onDismiss: () -> Unit,
    onConfirm: (PharmOption) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var district by remember { mutableStateOf<String?>(profile.placeName) }
    var here by remember { mutableStateOf<Pair<Double, Double>?>(null) }
    // This records the district of the GPS fix, so the point is used only while that district
    // stays selected.
    var hereDistrict by remember { mutableStateOf<String?>(null) }
    // Only shop mode with location permission waits for a GPS fix before listing.
    var located by remember {
        mutableStateOf(mode != "shop" || !LocationHelper.hasPermission(context))
    }
    var list by remember { mutableStateOf<List<PharmOption>?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var picked by remember { mutableStateOf<PharmOption?>(null) }
    var showArea by remember { mutableStateOf(false) }
    var nameInput by remember { mutableStateOf("") }
    var nameQuery by remember { mutableStateOf("") }
    var orderOption by remember { mutableStateOf<PharmOption?>(null) }

    LaunchedEffect(Unit) {
        // This is true when not in shop mode or without permission, so no location lookup happens.
        if (located) return@LaunchedEffect
        val point = try {
            LocationHelper.current(context)
        } catch (e: Throwable) {
            // TimeoutCancellationException is a CancellationException too, so it is excluded here.
            // A location timeout then falls back to null, while real cancellation (the dialog
            // leaving composition) is still rethrown.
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
        // This is set even when no fix or district was found, so the listing still loads using the
        // profile district.
        located = true
    }

    // A change to any key cancels the running fetch and starts a new one. A keystroke during the
    // delay drops the older query.
    LaunchedEffect(district, located, nameQuery) {
        val selected = district
        if (selected == null || !located) return@LaunchedEffect
        // Debounce typing in the name filter.
        if (nameQuery.isNotBlank()) {
            delay(400L)
        }
        // Null shows the spinner until this fetch ends.
        list = null
        // The GPS point is only used while the chosen district is the one it was found in.
        val (lat, lng) = here?.takeIf { Districts.same(hereDistrict, selected) }
            ?: Listing.profilePoint(profile, selected, null)
            ?: Pair(null, null)
        val options = try {
            RxNet.pharmacyOptions(rx.id, selected, lat, lng, mode, nameQuery.trim())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg = e.userText()
            // An empty list stops the spinner so the error text shows instead of loading forever.
            list = emptyList()
            return@LaunchedEffect
        }
        list = options
        // The error is cleared only after a successful fetch.
        errorMsg = null
    }

    FullScreenDialog(onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedButton(onClick = { showArea = true }) {
                Text(district.orEmpty())
            }
            OutlinedTextField(
                value = nameInput,
                onValueChange = {
                    nameInput = it
                    nameQuery = it
                },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
            errorMsg?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            val options = list
            if (options == null) {
                CircularProgressIndicator()
            } else {
                options.forEach { option ->
                    Text(
                        text = option.name,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Shop mode selects the option and waits for the confirm button.
                                // Other modes open the online order dialog instead.
                                if (mode == "shop") picked = option else orderOption = option
                            }
                            .padding(vertical = 8.dp),
                    )
                }
            }
            picked?.let { option ->
                Button(onClick = { onConfirm(option) }) {
                    Text(option.name)
                }
            }
        }
    }

    if (showArea) {
        AreaSheet(
            district,
            null,
            null,
            { name, _, _ -> district = name },
            { showArea = false },
        )
    }

    val option = orderOption
    if (option != null) {
        // onConfirm fires only when the order completes. Dismissing just closes the order dialog.
        OnlineOrderDialog(rx, option, profile, { orderOption = null }) {
            onConfirm(option)
            orderOption = null
        }
    }
}

// Confirms taking a unit back from a pharmacy; dismissing is blocked while the request runs.
@Composable
fun WithdrawDialog(
    pharmacyName: String,
    showName: Boolean,
    onDismiss: () -> Unit,
    withdraw: suspend (donorConsent: Boolean) -> Unit,
    onDone: () -> Unit,
) {
    // This scope is tied to the dialog's composition, so closing the dialog cancels a running
    // withdraw.
    val coroutineScope = rememberCoroutineScope()
    // Starts checked, so when the name is hidden withdraw receives true without the user seeing
    // the checkbox.
    var donorConsent by remember { mutableStateOf(true) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    FormDialog(
        title = tr(
            "Take back from $pharmacyName?",
            "$pharmacyName \u09a5\u09c7\u0995\u09c7 \u09ab\u09bf\u09b0\u09bf\u09af\u09bc\u09c7 \u09a8\u09c7\u09ac\u09c7\u09a8?",
        ),
        onDismiss = { if (!busy) onDismiss() },
        body = {
            Text(
                if (showName) tr(
                    "Taking it back re-exposes the donor's name and contact, and returns the unit to available.",
                    "ফিরিয়ে নিলে দাতার নাম ও ফোন আবার দেখা যাবে এবং রক্ত আবার উপলব্ধ হবে।",
                ) else tr(
                    "Taking it back returns the unit to available.",
                    "ফিরিয়ে নিলে রক্ত আবার উপলব্ধ হবে।",
                ),
                style = MaterialTheme.typography.bodyMedium,
            )
            if (showName) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = donorConsent, onCheckedChange = { donorConsent = it })
                    Text(
                        tr("Donor has consented to being contacted", "দাতা যোগাযোগের অনুমতি দিয়েছেন"),
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(start = 4.dp),
                    )
                }
            }
            if (error != null) {
                Text(
                    error!!,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        },
        confirm = {
            val needConsent = showName && !donorConsent
            TextButton(
                onClick = {
                    if (needConsent) {
                        // When the name is shown and consent is unchecked, the request is never
                        // sent; only this message appears.
                        error = tr("Consent confirmation is required.", "যোগাযোগের অনুমতি নিশ্চিত করুন।")
                        return@TextButton
                    }
                    busy = true
                    error = null
                    coroutineScope.launch {
                        try {
                            withdraw(donorConsent)
                            // Runs only after withdraw returns normally; busy stays true, so both
                            // buttons and dismissal stay blocked until the caller closes the
                            // dialog.
                            onDone()
                        } catch (t: Throwable) {
                            // Cancellation from leaving composition must propagate; catching it
                            // would write error state into a dialog that is already gone.
                            if (t is kotlinx.coroutines.CancellationException) throw t
                            error = t.message.orEmpty()
                            // Re-enables both buttons so the user can retry or cancel after a
                            // failure.
                            busy = false
                        }
                    }
                },
                enabled = !busy,
            ) { Text(tr("Take back", "ফিরিয়ে নিন"), color = MaterialTheme.colorScheme.error) }
        },
        dismiss = {
            TextButton(onClick = onDismiss, enabled = !busy) {
                Text(tr("Cancel", "বাতিল"))
            }
        },
    )
}

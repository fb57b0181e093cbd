package com.garreto.blood.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import com.garreto.blood.core.DonationInterval
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.TextButton

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/**
 * Lets a member ask for their last donation date to be corrected. While a request is still
 * pending, it is shown instead of the form.
 */
@Composable
fun CorrectionRequestDialog(profile: Profile, onDismiss: () -> Unit, onSent: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The member's current correction request, if any.
    val existing = remember { mutableStateOf<CorrectionRequest?>(null) }
    val loaded = remember { mutableStateOf(false) }
    val never = remember { mutableStateOf(false) }
    val pick = remember { mutableStateOf<Long?>(null) }
    val reason = remember { mutableStateOf("") }
    val showPicker = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        // A failed lookup leaves no request shown; only a real cancellation is rethrown.
        try {
            existing.value = CorrectionRequests.mine()
        } catch (cause: TimeoutCancellationException) {
        } catch (cause: CancellationException) {
            // TimeoutCancellationException is a subclass of CancellationException, so its catch
            // must stay above this one; otherwise a timed-out lookup would be rethrown instead of
            // being ignored.
            throw cause
        } catch (cause: Throwable) {
        }
        // This is set after a failed lookup too, so the send button still appears when the request
        // could not be loaded.
        loaded.value = true
    }
    // This is false while loading and after a failed lookup, so the form is shown in both cases.
    // Only the send button waits for loaded.
    val hasPending = existing.value?.status == "pending"

    // Dismissing is ignored while a send is in progress, matching the disabled Cancel button.
    FormDialog(
        tr("Ask to correct the date", "তথ্য সংশোধনের অনুরোধ"),
        onDismiss = { if (!busy.value) onDismiss() },
        content = { CorrectionRequestDialogContent(profile.lastDonationMillis, hasPending, existing, never, showPicker, pick, reason, error) },
        confirmButton = { CorrectionRequestDialogBody(hasPending, scope, onSent, loaded, busy, never, pick, reason, error) },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy.value) { CorrectionRequestDialogLabel(hasPending) } },
    )
    if (showPicker.value) {
        // Only a latest bound is given here, so any past date can be suggested. DonationDateDialog
        // also sets an earliest bound.
        DatePickerPopup(pick.value, { pick.value = it }, { showPicker.value = false }, maxDate = Rules.todayUtcMidnight())
    }
}

/**
 * Lets a member record the date of a donation made elsewhere.
 */
@Composable
fun DonationDateDialog(profile: Profile, onDismiss: () -> Unit, onSaved: (Long?) -> Unit) {
    val scope = rememberCoroutineScope()
    // When no date is on file, this is null and the earliest bound falls back to 0, so the 120-day
    // limit applies. That limit is 120 × 86,400,000 = 10,368,000,000 ms before today.
    val currentMillis = profile.lastDonationMillis
    // Never later than today (UTC).
    val latest = Rules.todayUtcMidnight()
    // No earlier than 120 days ago, or the last recorded donation if that is later.
    val earliest = maxOf(latest - 120L * 86_400_000L, currentMillis ?: 0L)
    val pick = remember { mutableStateOf<Long?>(null) }
    val agreed = remember { mutableStateOf(false) }
    val showPicker = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    // The minimum gap depends on the profile's gender. The same number is shown in the warning.
    val interval = DonationInterval.floorDays(profile.gender)
    // This is recomputed from pick on every recomposition. It stays null until a date is picked,
    // and a null risk shows no gap note.
    val risk = pick.value?.let { candidate -> Rules.donationRisk(currentMillis, candidate, interval) }

    FormDialog(
        tr("I donated elsewhere", "অন্য জায়গায় দিয়েছি"),
        onDismiss = { if (!busy.value) onDismiss() },
        content = { DonationDateDialogBody(currentMillis, showPicker, pick, risk, interval, agreed, error) },
        // The allowed range is enforced by the picker.
        confirmButton = { DonationDateSaveButton(currentMillis, scope, onSaved, busy, pick, agreed, error) },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy.value) { Text(tr("Cancel", "বাতিল")) } },
    )
    if (showPicker.value) {
        // Picking a date resets the agreement, so each newly picked date must be confirmed again.
        DatePickerPopup(pick.value, { pick.value = it; agreed.value = false }, { showPicker.value = false },
            minDate = earliest, maxDate = latest)
    }
}

package com.garreto.blood.account

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.DonationInterval
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.TextButton

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Lets a member ask for their last donation date to be corrected. While a request is still
 * pending, it is shown instead of the form.
 */
@Composable
fun CorrectionRequestDialog(profile: Profile, onDismiss: () -> Unit, onSent: () -> Unit) {
    val scope = rememberCoroutineScope()
    val lastMillis = profile.lastDonationMillis
    // The member's current correction request, if any.
    var existing by remember { mutableStateOf<CorrectionRequest?>(null) }
    var loaded by remember { mutableStateOf(false) }
    // Set once sending has been tried, so a missing date is only flagged after that.
    var attempted by remember { mutableStateOf(false) }
    var pick by remember { mutableStateOf<Long?>(null) }
    var reason by remember { mutableStateOf("") }
    var showPicker by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        // A failed lookup leaves no request shown; only a real cancellation is rethrown.
        try {
            existing = CorrectionRequests.mine()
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
        loaded = true
    }
    // This is false while loading and after a failed lookup, so the form is shown in both cases.
    // Only the send button waits for loaded.
    val hasPending = existing?.status == "pending"

    // Dismissing is ignored while a send is in progress, matching the disabled Cancel button.
    FormDialog(
        tr("Ask to correct the date", "তথ্য সংশোধনের অনুরোধ"),
        onDismiss = { if (!busy) onDismiss() },
        body = {
            Text(tr(
                "Tell us the correct date of your last donation. The change is applied only " +
                    "after an admin approves it.",
                "আপনার শেষ রক্তদানের সঠিক তারিখ জানান। অ্যাডমিন অনুমোদনের পরেই পরিবর্তন কার্যকর হবে।"
            ))
            if (hasPending) {
                Spacer(Modifier.height(12.dp))
                Text(tr(
                    "Your change request can't be sent. You already have a pending request.",
                    "আপনার পরিবর্তনের অনুরোধ পাঠানো যাবে না। ইতোমধ্যে একটি অনুরোধ অপেক্ষমান আছে।"
                ), color = MaterialTheme.colorScheme.onSurfaceVariant)
                existing?.let { ex ->
                    Spacer(Modifier.height(10.dp))
                    Text(tr(
                        "Requested date: ${Rules.formatDate(ex.requestedMillis)}",
                        "প্রস্তাবিত তারিখ: ${Rules.formatDate(ex.requestedMillis)}"
                    ))
                    if (ex.reason.isNotBlank()) Text(tr("Reason: ${ex.reason}", "কারণ: ${ex.reason}"))
                }
            } else {
                lastMillis?.let { current ->
                    Spacer(Modifier.height(8.dp))
                    Text(tr(
                        "Date on file: ${Rules.formatDate(current)}",
                        "বর্তমান তারিখ: ${Rules.formatDate(current)}"
                    ), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Spacer(Modifier.height(10.dp))
                Text(tr("Correct date", "সঠিক তারিখ"), fontWeight = FontWeight.Bold)
                OutlinedButton(onClick = { showPicker = true }, modifier = Modifier.fillMaxWidth()) {
                    Text(pick?.let(Rules::formatDate) ?: tr("Pick a date", "তারিখ বাছুন"))
                }
                // The missing-date hint appears only after a send has been tried.
                if (attempted && pick == null) {
                    Text(tr("Pick a date to send this suggestion.", "অনুরোধ পাঠাতে একটি তারিখ বাছুন।"), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
                OutlinedTextField(reason, { reason = it }, label = { Text(tr("Reason (optional)", "কারণ (ঐচ্ছিক)")) }, singleLine = true, modifier = Modifier.fillMaxWidth())
            }
            error?.let { message ->
                Spacer(Modifier.height(8.dp)); Text(message, color = MaterialTheme.colorScheme.error)
            }
        },
        confirm = {
            if (loaded && !hasPending) {
                // This is shown only once the lookup has finished and no request is pending.
                FormButton(
                    label = tr("Send request", "অনুরোধ পাঠান"),
                    busy = busy,
                    onClick = {
                        attempted = true
                        // Nothing is sent until a date is actually picked.
                        val picked = pick ?: return@FormButton
                        busy = true
                        scope.launch {
                            val outcome = AccountActions.requestCorrection(picked, reason)
                            // onError clears busy and shows the message. For a success, busy is
                            // cleared on the next line.
                            Feedback.fromAccount(outcome, onSuccess = onSent, onError = { message -> error = message; busy = false })
                            if (outcome is AccountActionResult.Success) busy = false
                        }
                    },
                )
            }
        },
        dismiss = { TextButton(onClick = onDismiss, enabled = !busy) { Text(if (hasPending) tr("Close", "বন্ধ") else tr("Cancel", "বাতিল")) } },
    )
    if (showPicker) {
        // Only a latest bound is given here, so any past date can be suggested. DonationDateDialog
        // also sets an earliest bound.
        DatePickerPopup(
            picked = pick,
            onPick = { pick = it },
            onDismiss = { showPicker = false },
            latest = Rules.todayUtcMidnight(),
        )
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
    var pick by remember { mutableStateOf<Long?>(null) }
    var reasonConfirmed by remember { mutableStateOf(false) }
    var showPicker by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // The minimum gap depends on the profile's gender. The same number is shown in the hint below.
    val interval = DonationInterval.floorDays(profile.gender)
    // This is recomputed from pick on every recomposition. It stays null until a date is picked,
    // and a null risk shows no warning.
    val risk = pick?.let { candidate -> Rules.donationRisk(currentMillis, candidate, interval) }

    FormDialog(
        tr("I donated elsewhere", "অন্য জায়গায় দিয়েছি"),
        onDismiss = { if (!busy) onDismiss() },
        body = {
            Text(tr(
                "Record the date of your last donation. The next donation date is calculated from it.",
                "আপনার শেষ রক্তদানের তারিখ লিখুন। এর উপর ভিত্তি করেই পরবর্তী রক্তদানের তারিখ নির্ধারিত হবে।"
            ))
            Spacer(Modifier.height(10.dp))
            Text(tr("Date donated", "যে তারিখে রক্ত দিয়েছেন"), fontWeight = FontWeight.Bold)
            OutlinedButton(onClick = { showPicker = true }, modifier = Modifier.fillMaxWidth()) {
                Text(pick?.let(Rules::formatDate) ?: tr("Pick a date", "তারিখ বাছুন"))
            }
            if (pick == null) {
                Text(tr("Choose a date to record.", "রেকর্ড করতে একটি তারিখ বাছুন।"), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            } else {
                risk?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
                Text(tr(
                    "Minimum gap between donations: $interval days",
                    "দুটি রক্তদানের মধ্যে ন্যূনতম বিরতি: $interval দিন"
                ), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                // This notice appears only when a date is already on file. It disappears once the
                // first Save tap has armed the save.
                if (currentMillis != null && !reasonConfirmed) {
                    Spacer(Modifier.height(8.dp))
                    // Overwriting an existing date asks for confirmation first.
                    Text(tr(
                        "This will replace the date already on file. If that is wrong, please explain why.",
                        "এতে বর্তমানে সংরক্ষিত তারিখ বদলে যাবে। যদি ভুল হয়, তাহলে কারণ উল্লেখ করুন।"
                    ), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
            error?.let { message ->
                Spacer(Modifier.height(8.dp)); Text(message, color = MaterialTheme.colorScheme.error)
            }
        },
        confirm = {
            val picked = pick
            FormButton(
                label = tr("Save", "সংরক্ষণ"),
                busy = busy,
                onClick = {
                    if (currentMillis != null && !reasonConfirmed) {
                        // First tap arms the field; nothing is sent yet.
                        reasonConfirmed = true
                        // The second tap falls through and sends. The confirmation collects no
                        // text, so the reason is always sent as null.
                        return@FormButton
                    }
                    busy = true
                    scope.launch {
                        // picked cannot be null here, because the button is enabled only when
                        // picked != null.
                        val outcome = AccountActions.recordDonationDate(picked, reason = null)
                        Feedback.fromAccount(outcome, onSuccess = { onSaved(picked) }, onError = { message -> error = message; busy = false })
                        if (outcome is AccountActionResult.Success) busy = false
                    }
                },
                // The allowed range is enforced by the picker.
                enabled = picked != null,
            )
        },
        dismiss = { TextButton(onClick = onDismiss, enabled = !busy) { Text(tr("Cancel", "বাতিল")) } },
    )
    if (showPicker) {
        // Picking a date resets reasonConfirmed. So when a date is already on file, each newly
        // picked date needs two Save taps again.
        DatePickerPopup(
            picked = pick,
            onPick = { pick = it; reasonConfirmed = false },
            onDismiss = { showPicker = false },
            earliest = earliest,
            latest = latest,
        )
    }
}

package com.garreto.blood.rx

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.FormDialog
import kotlinx.coroutines.launch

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

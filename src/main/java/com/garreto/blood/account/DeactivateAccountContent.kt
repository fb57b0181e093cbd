/*
 * Renders the pause-account step: the signed-in email, an optional open message, a logout warning,
 * any error, and a confirm button with a spinner. Pressing confirm launches a coroutine in the
 * given scope. It runs doDeactivate, then afterDeactivate only if that succeeded, and then sets
 * done. busy blocks repeat launches and disables the button while work runs. A failure of
 * doDeactivate is written to error as user text.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
private fun DeactivateAccountContent(
    email: String?,
    open: MutableState<String?>,
    error: MutableState<String?>,
    scope: CoroutineScope,
    doDeactivate: suspend () -> Unit,
    afterDeactivate: suspend () -> Unit,
    busy: MutableState<Boolean>,
    done: MutableState<Boolean>,
) {
    // The email line is skipped for null, empty or whitespace-only values.
    if (!email.isNullOrBlank()) {
        Text(
            tr("Logged in as", "লগইন করা আছে:") + " $email",
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // Shown only when open holds a message; null hides it.
    open.value?.let { Text(it, Modifier.testTag("pause_open"), style = MaterialTheme.typography.bodyMedium) }
    Text(
        tr(
            "You will be logged out here and on every other phone and browser.",
            "বন্ধ করলে এখানে আর সব ফোন ও ব্রাউজার থেকে লগআউট হয়ে যাবে।",
        ),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    ErrorText(error.value)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Button(
            onClick = {
                if (!busy.value) scope.launch {
                    busy.value = true
                    error.value = null
                    // Real cancellation propagates; timeouts and other failures are reported.
                    val result = try {
                        doDeactivate()
                        Result.success(Unit)
                    } catch (e: Throwable) {
                        // TimeoutCancellationException is a subclass of CancellationException, so
                        // it is excluded here to be reported as a failure instead of rethrown.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        Result.failure(e)
                    }
                    if (result.isSuccess) {
                        // A failure in afterDeactivate is swallowed, except outer cancellation, so
                        // done still becomes true once deactivation succeeded.
                        try {
                            afterDeactivate()
                        } catch (e: Throwable) {
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        }
                        done.value = true
                    }
                    // Only a doDeactivate failure reaches error, and done stays false in that
                    // case.
                    result.exceptionOrNull()?.let { error.value = userText(it) }
                    busy.value = false
                }
            },
            enabled = !busy.value,
            modifier = Modifier.testTag("pause_confirm"),
        ) { Text(tr("Pause account", "অ্যাকাউন্ট বন্ধ করুন")) }
        // The spinner sits beside the button only while work is running.
        if (busy.value) CircularProgressIndicator(Modifier.padding(start = 12.dp).size(24.dp))
    }
}

package com.garreto.blood.account

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/**
 * Reactivates a paused account. On success the returned account is stored, a toast
 * is shown and [onReactivated] is called; on failure the error text is shown.
 * Cancellation is passed on, a timeout counts as a failure.
 */
suspend fun reactivateAccount(
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    doReactivate: suspend () -> AccountInfo,
    context: Context,
    onReactivated: () -> Unit,
) {
    // The error is cleared before the call, so a message from an earlier attempt is not shown
    // while a retry runs.
    busy.value = true
    error.value = null
    val result = try {
        Result.success(doReactivate())
    } catch (e: Throwable) {
        // TimeoutCancellationException is itself a CancellationException, so it has to be excluded
        // by name to end up as a failure. A rethrown cancellation skips everything below, busy
        // reset included.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result.onSuccess { info ->
        AccountState.afterReactivate(info)
        Toast.makeText(
            context,
            tr(
                "Your account is back on.",
                "\u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f \u0986\u09ac\u09be\u09b0 \u099a\u09be\u09b2\u09c1 \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964",
            ),
            Toast.LENGTH_LONG,
        ).show()
        // Runs only after the account is stored and the toast is shown.
        onReactivated()
    }
    result.exceptionOrNull()?.let { error.value = it.userText() }
    // Reached on both success and failure.
    busy.value = false
}

package com.garreto.blood.account

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Withdraws the health-data consent. On success the confirmation dialog is closed
 * and a toast is shown; on failure the error text is shown instead.
 */
internal suspend fun CoroutineScope.withdrawConsent(
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    doWithdraw: suspend () -> Unit,
    context: Context,
    withdrawAsk: MutableState<Boolean>
) {
    busy.value = true
    // Clear any earlier message so a stale error is not shown while this attempt runs.
    error.value = null
    val result = try {
        doWithdraw()
        Result.success(Unit)
    } catch (e: Throwable) {
        // A timeout counts as a failure; any other cancellation is passed on.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result.onSuccess {
        // The dialog closes only on success; on failure it stays open to show the error.
        withdrawAsk.value = false
        Toast.makeText(
            context,
            tr(
                "Your health-data consent is withdrawn.",
                "স্বাস্থ্য তথ্যের সম্মতি তুলে নেওয়া হয়েছে।"
            ),
            Toast.LENGTH_LONG
        ).show()
    }.onFailure { e ->
        error.value = e.userText()
    }
    // Reset after success or failure so the action can be retried.
    busy.value = false
}

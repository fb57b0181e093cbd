/*
 * Offers a Compose save button that sends online settings to the server from a coroutine.
 * SaveButton hands its click to launchSave, which reads the caller's shared MutableState fields
 * and sets busy during the request. It then calls onSaved, or puts the error text into the fee
 * error or the general error state.
 */
package com.garreto.blood.rx

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
internal fun SaveButton(
    scope: CoroutineScope,
    onSaved: () -> Unit,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    feeErr: MutableState<String?>,
    enabled: MutableState<Boolean>,
    radius: MutableState<String>,
    fee: MutableState<String>,
    note: MutableState<String>,
) = run {
    // Keyed only on scope and onSaved, but the states are read when the coroutine runs, so later
    // edits still reach the request.
    val save = remember(scope, onSaved) { {
        launchSave(scope, busy, errorMsg, feeErr, enabled, radius, fee, note, onSaved)
    } }
    // Disabled while busy, so a second tap cannot start another save mid-request.
    TextButton(onClick = save, enabled = !busy.value) {
        SaveButtonContent(busy)
    }
}

private fun launchSave(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    feeErr: MutableState<String?>,
    enabled: MutableState<Boolean>,
    radius: MutableState<String>,
    fee: MutableState<String>,
    note: MutableState<String>,
    onSaved: () -> Unit,
) {
    scope.launch {
        busy.value = true
        errorMsg.value = null
        feeErr.value = null
        // Cancellation propagates; a timeout is reported like any other failure.
        val result = try {
            // Unparsable radius falls back to 3 and is then clamped to 1..30: "abc" gives 3, "50"
            // gives 30 and "0" gives 1.
            Result.success(RxNet.onlineSet(OnlineSettings(
                enabled.value,
                (radius.value.toIntOrNull() ?: 3).coerceIn(1, 30),
                fee.value.trim(),
                note.value.trim(),
            )))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // A server error coded "fee" is shown by the fee field; every other failure goes to the
        // general message.
        result.onSuccess { onSaved() }
            .onFailure { e ->
                if (e is ServerError && e.code == "fee") feeErr.value = e.userText()
                else errorMsg.value = e.userText()
            }
        busy.value = false
    }
}

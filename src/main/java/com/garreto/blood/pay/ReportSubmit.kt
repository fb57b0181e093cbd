/*
 * Sends one report and updates the dialog state around it. First busy is raised and the old error
 * cleared. The outcome of the call is then folded into a Result, followed by onDone or an error
 * message, and busy is lowered.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun submitReport(
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    request: PayRequest,
    asUid: String,
    pick: MutableState<String>,
    note: MutableState<String>,
    onDone: () -> Unit
) {
    busy.value = true
    errorMsg.value = null
    val result = try {
        PayApi.report(request.id, pick.value, note.value, asUid)
        Result.success(Unit)
    } catch (e: Throwable) {
        // Cancellation propagates; a timeout is shown as an error.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // onDone runs only when PayApi.report returned without throwing.
    if (result.isSuccess) {
        onDone()
    }
    result.exceptionOrNull()?.let { errorMsg.value = PayText.error(it) }
    // Reached after both success and a caught failure.
    busy.value = false
}

/*
 * Sets the find-off flag to the opposite of on through MedFind.setOff. On success it stores the
 * new value in offState and calls onChanged, and on failure it puts a user-facing message into
 * errorMsgState.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

suspend fun toggleFindOff(
    on: Boolean,
    onChanged: () -> Unit,
    offState: MutableState<Boolean>,
    errorMsgState: MutableState<String?>
) {
    val result = try {
        MedFind.setOff(!on)
        Result.success(Unit)
    } catch (e: Throwable) {
        // Cancellation propagates; timeouts are reported like any other failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess {
            // The state changes only after setOff returns, so a failed call leaves the shown value
            // as it was.
            offState.value = !on
            onChanged()
        }
        .onFailure { errorMsgState.value = it.userText() }
}

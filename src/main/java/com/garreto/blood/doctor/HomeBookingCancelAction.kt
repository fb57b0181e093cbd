/*
 * Cancels a home booking through HomeBookApi and writes the outcome into Compose state holders
 * owned by the caller. On success it closes the confirmation, shows a toast, bumps the reload
 * counter and calls onChanged. On failure it stores readable error text. busyState is cleared on
 * both paths, but a rethrown cancellation exits before that.
 */
package com.garreto.blood.doctor

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun homeBookingCancelAction(booking: HomeBooking, context: Context, onChanged: () -> Unit, askingState: MutableState<Boolean>, reloadState: MutableIntState, cancelErrState: MutableState<String?>, busyState: MutableState<Boolean>) {
    // Wrapping the call in a Result lets the success and failure branches below run in order after
    // one try.
    val result = try {
        HomeBookApi.cancel(booking.id)
        Result.success(Unit)
    } catch (th: Throwable) {
        // 协程被取消时照常抛出,超时按失败处理
        if (th is CancellationException && th !is TimeoutCancellationException) {
            throw th
        }
        Result.failure(th)
    }
    if (result.isSuccess) {
        askingState.value = false
        Toast.makeText(context, HomeBookText.cancelled(), Toast.LENGTH_SHORT).show()
        // Only the change matters here: for example, 3 becomes 4, a new value that readers of the
        // counter can react to.
        reloadState.intValue = reloadState.intValue + 1
        onChanged()
    }
    val exceptionOrNull = result.exceptionOrNull()
    if (exceptionOrNull != null) {
        cancelErrState.value = exceptionOrNull.userText()
    }
    // Runs after either branch, so the busy flag drops whether the cancel worked or not.
    busyState.value = false
}

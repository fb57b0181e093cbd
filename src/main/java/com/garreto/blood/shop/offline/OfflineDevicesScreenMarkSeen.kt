/*
 * Sends the mark-seen request for one device and operation, then records the outcome in Compose
 * state. On success the reload counter is incremented. On failure the error is turned into text by
 * userText and stored in errorMsg. Plain cancellation is rethrown. A timeout is a
 * CancellationException subclass, but it is handled as an ordinary failure.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal class OfflineDevicesScreenMarkSeen(
    private val row: OffMarkRow,
    private val reload: MutableIntState,
    private val errorMsg: MutableState<String?>,
) {
    suspend fun markSeen() {
        // Cancellation is propagated; timeouts are captured as a failure first.
        val result: Result<Unit> = try {
            OfflineDevicesApi.seen(row.deviceId, row.opId)
            Result.success(Unit)
        } catch (throwable: Throwable) {
            if (throwable is CancellationException && throwable !is TimeoutCancellationException) {
                throw throwable
            }
            Result.failure(throwable)
        }
        // For example, a counter at 3 becomes 4.
        result.onSuccess { reload.intValue = reload.intValue + 1 }
        result.onFailure { throwable ->
            if (throwable is CancellationException && throwable !is TimeoutCancellationException) {
                throw throwable
            }
            errorMsg.value = userText(throwable)
        }
    }
}

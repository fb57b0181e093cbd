/*
 * Opens an offline engine for the scope's kind and bizId, then publishes the outcome into two
 * Compose states: the engine on success, or a user-facing message on failure.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal class OfflineDeskScreenOpenJob(private val offScope: OffScope, private val store: MutableState<OfflineEngine?>, private val openErr: MutableState<String?>) {
    suspend fun openEngine() {
        // Cancellation propagates; a timeout is reported like any other failure.
        val result: Result<OfflineEngine> = try {
            Result.success(Offline.engine(offScope.kind, offScope.bizId))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // Only one of the two states is written. On failure, store keeps whatever value it already
        // had.
        result.onSuccess { store.value = it }.onFailure { openErr.value = userText(it) }
    }
}

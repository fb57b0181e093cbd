/*
 * Closes a find through MedFind and then updates Compose state: on success it increments a reload
 * counter, and on any failure, timeouts included, it stores user-facing text in an error state.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

private suspend fun closeAndReload(find: MyFind, reload: MutableIntState, errorMsg: MutableState<String>) {
    val result = try {
        MedFind.close(find.id)
        Result.success(Unit)
    } catch (e: Throwable) {
        // Cancellation propagates; a timeout is reported like any other failure
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // Both states are written only after the try completes, so a rethrown cancellation leaves them
    // unchanged.
    result.onSuccess { reload.value += 1 }
        .onFailure { errorMsg.value = userText(it) }
}

/*
 * Deletes one weight entry through WeightApi and reports back into the caller's state: success
 * replaces the book's items with the returned list and clears the pending confirmation, while
 * failure stores a user-facing message.
 */
package com.garreto.blood.health

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun deleteWeight(
    w: Weight,
    book: MutableState<WeightBook?>,
    asking: MutableState<Weight?>,
    delErr: MutableState<String?>,
    deleting: MutableState<Boolean>,
) {
    runCatching {
        WeightApi.delete(w.id)
    }.onFailure {
        // Cancellation propagates; timeouts are kept as failures here.
        if (it is CancellationException && it !is TimeoutCancellationException) throw it
    }.onSuccess { recent ->
        book.value = book.value?.copy(items = recent)
        asking.value = null
    }.onFailure {
        if (it is CancellationException && it !is TimeoutCancellationException) throw it
        delErr.value = it.userText()
    }
    // Skipped when a non-timeout cancellation is rethrown.
    deleting.value = false
}

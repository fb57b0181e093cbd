package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Dismiss a request. On success [reload] is bumped and [onChanged] is
 *  called; on failure [errorMsg] is set. */
internal suspend fun dismissRequest(
    request: FindRequest,
    busyId: MutableState<String?>,
    onChanged: () -> Unit,
    reload: MutableIntState,
    errorMsg: MutableState<String?>,
) {
    // busyId is set before the call and cleared after either outcome.
    busyId.value = request.id
    // Cancellation is rethrown; a timeout counts as an ordinary failure.
    val result = try {
        MedFind.dismiss(request.id)
        Result.success(Unit)
    } catch (e: Throwable) {
        // TimeoutCancellationException is a CancellationException, so it has to be excluded here.
        // Otherwise a timeout would escape as cancellation and skip errorMsg.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // reload is bumped before onChanged, so state observers see the change first.
    result
        .onSuccess { reload.intValue++; onChanged() }
        .onFailure { errorMsg.value = it.userText() }
    busyId.value = null
}

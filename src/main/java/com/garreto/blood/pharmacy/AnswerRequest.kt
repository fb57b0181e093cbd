package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Reply to a request with a quantity. On success [reload] is bumped and
 *  [onChanged] is called; on failure [errorMsg] is set. */
internal suspend fun answerRequest(
    request: FindRequest,
    busyId: MutableState<String?>,
    n: Int,
    onChanged: () -> Unit,
    reload: MutableIntState,
    errorMsg: MutableState<String?>,
) {
    // busyId is set before the call and cleared after either outcome.
    busyId.value = request.id
    // Cancellation is rethrown; a timeout counts as an ordinary failure.
    val result = try {
        MedFind.answer(request.id, n)
        Result.success(Unit)
    } catch (e: Throwable) {
        // TimeoutCancellationException is a CancellationException, so it has to be excluded here.
        // Otherwise a timeout would escape as cancellation instead of setting errorMsg.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // reload is bumped before onChanged, so state observers see the change first.
    result
        .onSuccess { reload.intValue++; onChanged() }
        .onFailure { errorMsg.value = it.userText() }
    busyId.value = null
}

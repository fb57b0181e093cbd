/*
 * Sends a question edit with its toggle value, then either signals the change and bumps reload or
 * stores a user-facing error message.
 */
package com.garreto.blood.community

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

internal suspend fun saveQuestionEdit(
    questionId: String,
    pair: Pair<Question, Any?>,
    on: Boolean,
    onChanged: () -> Unit,
    reload: MutableIntState,
    errorMsg: MutableState<String?>,
) {
    // Cancellation propagates; a timeout is reported like any other failure.
    val result: Result<Unit> = try {
        // The question's current text from pair.first is sent again unchanged, so only the on flag
        // differs between calls.
        Community.editQuestion(questionId, pair.first.text, on)
        Result.success(Unit)
    } catch (e: Throwable) {
        // TimeoutCancellationException is itself a CancellationException, so it has to be excluded
        // by name. Rethrowing every other cancellation keeps the coroutine cancellable.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // onChanged runs before reload is bumped. On failure neither runs, and only errorMsg changes.
    result
        .onSuccess { onChanged(); reload.intValue++ }
        .onFailure { errorMsg.value = it.userText() }
}

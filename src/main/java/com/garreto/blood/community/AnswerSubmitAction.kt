/*
 * Submits the reply text as an answer to the item with this id and holds busy true during the
 * call. On success it clears the draft and the error, calls onChanged and bumps the reload
 * counter. On failure it shows the error's user text.
 */
package com.garreto.blood.community

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal class AnswerSubmitAction(private val busy: MutableState<Boolean>, private val id: String, private val reply: MutableState<String>, private val onChanged: () -> Unit, private val errorMsg: MutableState<String?>, private val reload: MutableIntState) {
    suspend operator fun invoke() {
        busy.value = true
        val result = try {
            Community.answer(id, reply.value.trim())
            Result.success(Unit)
        } catch (e: Throwable) {
            // Cancellation propagates; timeouts are reported as failures.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess {
                reply.value = ""
                errorMsg.value = null
                onChanged()
                // Incrementing the counter, for example from 2 to 3, gives observers of reload a
                // changed value.
                reload.intValue = reload.intValue + 1
            }
            .onFailure { errorMsg.value = it.userText() }
        busy.value = false
    }
}

/*
 * Posts a question and reports the outcome through shared Compose state, setting busy and errorMsg
 * around the Community.ask call and passing the returned String to onPosted.
 */
package com.garreto.blood.community

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/** Submits [text] via [Community.ask]. */
private suspend fun postQuestion(
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    text: MutableState<String>,
    anonymous: MutableState<Boolean>,
    medicine: MutableState<Boolean>,
    onPosted: (String) -> Unit
) {
    busy.value = true
    // Clears the error from any earlier attempt before the new call.
    errorMsg.value = null
    // Cancellation is rethrown, but a timeout is reported like any other failure.
    val result = try {
        // Sends the trimmed text, so "  hi " is posted as "hi".
        Result.success(Community.ask(text.value.trim(), anonymous.value, medicine.value))
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // On failure, the error's userText becomes the message shown.
    result
        .onSuccess { onPosted(it) }
        .onFailure { errorMsg.value = it.userText() }
    busy.value = false
}

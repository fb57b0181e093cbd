/*
 * Runs one re-auth step per call, chosen by sentState: either request a login code or sign in with
 * the typed code.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.userText

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Re-auth submit: first press sends the e-mail code, the next signs in with the typed code. */
internal suspend fun PayReauthSubmit(
    busyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    sentState: MutableState<Boolean>,
    email: String,
    codeState: MutableState<String>,
    onDone: () -> Unit,
) {
    busyState.value = true; errorState.value = null
    // Read once, so the outcome below matches the step that was actually tried.
    val codeSent = sentState.value
    val failure: Throwable? = try {
        if (!codeSent) {
            ServerApi.sendLoginCode(email)
        } else {
            AuthRepository.signInWithEmailCode(email, codeState.value)
        }
        null
    } catch (e: Throwable) {
        // Scope cancellation propagates, but a timeout is kept and shown as an error.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        e
    }
    if (failure == null) {
        // A sent code reveals the code field, and a successful sign-in calls onDone.
        if (!codeSent) sentState.value = true else onDone()
    } else {
        errorState.value = failure.userText()
    }
    busyState.value = false
}

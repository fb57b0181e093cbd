/*
 * Sends the doctor's back request through SafetyApi.back and turns the outcome into UI state.
 * Success shows a short toast and bumps the reload counter, failure writes a user-facing message
 * into err, and busy is cleared after either.
 */
package com.garreto.blood.doctor

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun safetyCardBackAction(
    appContext: Context,
    reload: MutableIntState,
    err: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        SafetyApi.back()
        Result.success(Unit)
    } catch (c: CancellationException) {
        // Timeouts are kept as ordinary failures so the user sees an error. Any other cancellation
        // is rethrown, which leaves the function before busy is reset.
        if (c !is TimeoutCancellationException) {
            throw c
        } else {
            Result.failure<Unit>(c)
        }
    } catch (t: Throwable) {
        Result.failure<Unit>(t)
    }.onSuccess {
        Toast.makeText(appContext, SafetyText.backToast(), 0).show()
        // Incrementing, for example from 3 to 4, gives any code reading reload.intValue a new
        // value to react to.
        reload.intValue = reload.intValue + 1
    }.onFailure {
        err.value = userText(it)
    }
    busy.value = false
}

/*
 * Submits a badge application from the form's state holders. It marks busy and clears the old
 * error, then passes the trimmed registration number, workplace and degrees, with the other fields
 * and sys, to Community.applyBadge. Finally it maps the outcome onto UI state.
 */
package com.garreto.blood.community

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

private class BadgeApplySubmit(
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val sys: String,
    private val type: MutableState<String>,
    private val regNo: MutableState<String>,
    private val workplace: MutableState<String>,
    private val docs: MutableState<Map<String, String>>,
    private val gender: MutableState<String>,
    private val degrees: MutableState<String>,
    private val onApplied: (String) -> Unit,
    private val reverified: MutableState<Boolean>,
) {
    suspend fun submit() {
        busy.value = true
        errorMsg.value = null
        val ok = try {
            Community.applyBadge(type.value, regNo.value.trim(), workplace.value.trim(), docs.value, sys, gender.value, degrees.value.trim())
        } catch (e: Throwable) {
            // Real cancellation propagates; timeouts are reported like any other failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
            null
        }
        // A true result sets reverified and false reports the type to onApplied. Null, which the
        // catch yields after storing the error, leaves state unchanged.
        when (ok) {
            true -> reverified.value = true
            false -> onApplied(type.value)
            null -> {}
        }
        busy.value = false
    }
}

/*
 * Runs a save by setting busy and clearing the old error, awaiting onSave with the amount, method
 * and reference, and putting userText of any failure into errorMsg.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException

internal suspend fun offlinePaySaveCoroutine(
    busy: MutableState<Boolean>, errorMsg: MutableState<String?>,
    onSave: suspend (Double, String, String) -> Unit,
    v: Double, method: MutableState<String>, ref: MutableState<String>
) {
    busy.value = true; errorMsg.value = null
    // Cancellation is rethrown rather than shown as an error, which also skips the busy reset
    // below.
    try { onSave(v, method.value, ref.value) } catch (e: Throwable) { if (e is CancellationException) throw e; errorMsg.value = userText(e) }
    busy.value = false
}

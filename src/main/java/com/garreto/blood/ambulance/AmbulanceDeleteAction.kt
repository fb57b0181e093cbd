/*
 * Deletes the given ambulance while busy is set. The remove prompt closes on success and on
 * failure alike. Success calls onDeleted, and a failure puts its userText into errorMsg.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

// Delete the existing ambulance and close the remove prompt; on failure show why.
suspend fun deleteAmbulance(
    busy: MutableState<Boolean>,
    existing: Ambulance,
    onDeleted: () -> Unit,
    askRemove: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
) {
    busy.value = true
    val failure = try {
        Ambulances.delete(existing.id)
        null
    } catch (e: Throwable) {
        // A timeout is itself a CancellationException, so it is singled out here to be shown as an
        // error instead of cancelling the caller.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        e
    }
    if (failure == null) {
        askRemove.value = false
        onDeleted()
    } else {
        askRemove.value = false
        errorMsg.value = failure.userText()
    }
    busy.value = false
}

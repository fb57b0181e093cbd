/*
 * Sends one prescription to a pharmacy and reports the outcome through two Compose states. Busy is
 * raised for the call and lowered after it, and error is cleared first, then set to readable text
 * if the call fails.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import com.garreto.blood.pharmacy.Pharmacy
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

internal suspend fun sendToPharmacy(
    busy: MutableState<Boolean>, error: MutableState<String?>,
    rx: Rx, pharmacy: Pharmacy, onSent: (String) -> Unit,
) {
    busy.value = true
    error.value = null
    // Cancellation is passed on; a timeout is shown like any other failure.
    val result = try {
        // The channel is fixed as "shop", and the same value is passed to onSent on success.
        Result.success(RxNet.sendPharmacy(rx.id, pharmacy.id, "shop"))
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess { onSent("shop") }
        .onFailure { error.value = it.userText() }
    busy.value = false
}

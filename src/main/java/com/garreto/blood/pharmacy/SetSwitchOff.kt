package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Flip the switch: `on=true` ⇒ off=false (and vice versa).
 *  Updates [off] on success; sets [errorMsg] on failure. */
internal suspend fun setSwitchOff(
    on: Boolean,
    off: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
) {
    // Cancellation is rethrown; a timeout counts as an ordinary failure.
    val result = try {
        // The stored flag is the inverse of the switch position: on=true sends off=false.
        MedFind.setOff(!on)
        Result.success(Unit)
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // off changes only after MedFind.setOff returns, so a failure leaves the previous value.
    result
        .onSuccess { off.value = !on }
        .onFailure { errorMsg.value = it.userText() }
}

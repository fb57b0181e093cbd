package com.garreto.blood.work

import androidx.compose.runtime.MutableState
import com.garreto.blood.blood.BloodBank
import com.garreto.blood.blood.BloodBanks
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun saveClosedToday(
    bank: BloodBank,
    action: String,
    onChanged: () -> Unit,
    err: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    var failure: Throwable? = null
    try {
        // Passes true only when action equals "closeToday" exactly, and false for any other value.
        BloodBanks.setClosedToday(bank.id, action == "closeToday")
    } catch (e: Throwable) {
        // Plain cancellation is rethrown at once so the coroutine stops. A timeout is kept as the
        // failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        failure = e
    }
    // onChanged runs only when the save succeeded.
    if (failure == null) onChanged()
    if (failure != null) {
        // Only a timeout can be a CancellationException here. It is reported like any other
        // failure, so the error text and the busy reset below still run.
        if (failure is CancellationException && failure !is TimeoutCancellationException) throw failure
        err.value = failure.userText()
    }
    // Clears busy after a success or after a reported failure.
    busy.value = false
}

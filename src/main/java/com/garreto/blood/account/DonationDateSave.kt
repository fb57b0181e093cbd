package com.garreto.blood.account

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

import org.json.JSONObject

internal suspend fun saveDonationDate(
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    picked: Long,
    agreed: MutableState<Boolean>,
    onSaved: (Long) -> Unit
) {
    // `busy` is raised and any old error cleared before the call, and `busy` is lowered again
    // after either outcome.
    busy.value = true
    errorMsg.value = null
    val result = try {
        DonationDate.set(picked, agreed.value)
        Result.success(Unit)
    } catch (e: Throwable) {
        // Cancellation propagates, but a timeout is reported like any other failure
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // `onSaved` runs only on success, with the picked date; a failure shows its message instead.
    result.onSuccess {
        val savedDate = picked
        onSaved(savedDate)
    }
    result.exceptionOrNull()?.let { errorMsg.value = userText(it) }
    busy.value = false
}

/** The member's own record of a donation given outside a request. */
internal object DonationDate {
    /** Sends the day given elsewhere; [riskAccepted] tells the server the health warning was agreed to. */
    suspend fun set(millis: Long, riskAccepted: Boolean) {
        ServerApi.post("/api/community", JSONObject().put("action", "donation_date_set")
            .put("lastDonationMillis", millis).put("riskAccepted", riskAccepted))
    }
}

package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableState

import com.garreto.blood.account.CareApi
import com.garreto.blood.account.CareLink

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun shareWithCaregiver(link: CareLink,
                               /**Uid of the caregiver being updated, null when idle.*/
                               busy: MutableState<String?>,
                               /**Error message shown on failure.*/
                               errorMsg: MutableState<String?>, want: Boolean,
                               onChanged: () -> Unit, links: MutableState<List<CareLink>?>) {
    // Marks this caregiver as in progress. It is cleared at the end after success or failure.
    busy.value = link.caretakerUid
    errorMsg.value = null
    /**Cancellation is passed on; timeouts count as failures.*/
    val result = try {
        Result.success(CareApi.sharePsych(link.caretakerUid, want))
    } catch (e: Throwable) {
        // TimeoutCancellationException extends CancellationException, so it is excluded here and
        // becomes a failure instead of cancelling the caller.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    if (result.isSuccess) {
        /**Apply the toggle locally.*/
        val m = (links.value ?: emptyList()).map {
            // Only the entry with the matching uid changes. A null list maps to an empty one.
            if (it.caretakerUid == link.caretakerUid) it.copy(sharePsych = want) else it
        }
        links.value = m
        onChanged()
    }
    /**Show the failure message.*/
    result.exceptionOrNull()?.let { errorMsg.value = com.garreto.blood.core.userText(
        it
    )
    }
    busy.value = null
}

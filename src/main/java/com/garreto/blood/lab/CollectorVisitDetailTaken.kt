/*
 * Reports a visit's sample as taken over the network and publishes the outcome through shared
 * Compose states. busy is raised and err cleared before the call; on success asking is closed and
 * onTaken gets the visit, on failure err gets a user-facing message.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun collectorVisitTaken(
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    visit: CollectorVisit,
    onTaken: (CollectorVisit) -> Unit,
    asking: MutableState<Boolean>
) {
    busy.value = true
    err.value = null
    // Cancellation propagates; a timeout is reported like any other failure.
    val outcome = try {
        Result.success(LabCollectorNet.taken(visit.id))
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    outcome
        .onSuccess {
            asking.value = false
            // A null reply is replaced by a local copy marked done, with address, phone and note
            // blanked and collectedAt set to now.
            onTaken(
                it ?: visit.copy(
                    status = "done", seg = "done",
                    home = visit.home?.copy(address = "", phone = "", note = ""),
                    collectedAt = System.currentTimeMillis()
                )
            )
        }
        .onFailure {
            err.value = it.userText()
            asking.value = false
        }
    busy.value = false
}

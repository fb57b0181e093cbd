package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import kotlinx.coroutines.TimeoutCancellationException

import java.util.concurrent.CancellationException

/**
 * Record the fee. An appointment fee carries its appointment id and the advance;
 * a walk-in carries the name, chamber, date and its local id instead. On success
 * [onDone] gets the record, otherwise the error is shown.
 */
internal suspend fun saveOfflineFee(
    appt: OffAppt?,
    v: Double,
    adv: Double,
    name: String,
    chamberKey: String?,
    isoDate: String?,
    localId: String,
    store: OfflineStore,
    onDone: (OffRecord) -> Unit,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    visit: MutableState<String>,
    method: MutableState<String>,
    ref: MutableState<String>,
) {
    // Set before suspending so the button shows progress, and an earlier error is cleared for the
    // retry.
    busy.value = true
    errorMsg.value = null
    val op =
        if (appt != null) {
            OffOp.Fee(
                appointmentId = appt.id,
                amount = v,
                visitType = visit.value,
                method = method.value,
                ref = ref.value,
                advance = adv,
            )
        } else {
            // No appointment, so no advance is passed and the phone is left empty.
            OffOp.Fee(
                appointmentId = null,
                amount = v,
                visitType = visit.value,
                method = method.value,
                ref = ref.value,
                walkInName = name,
                walkInPhone = "",
                chamberKey = chamberKey.orEmpty(),
                date = isoDate.orEmpty(),
                walkinLocalId = localId,
            )
        }
    // Cancellation is rethrown; a timeout is kept as a failure.
    val r: Result<OffRecord> =
        try {
            val rec: OffRecord = recordApproved(store, op)
            Result.success(rec)
        } catch (e: Throwable) {
            // Other cancellations must propagate so the coroutine stops. A timeout is a subclass
            // but should reach the user as an error.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
    r.onSuccess { rec ->
        onDone(rec)
    }.onFailure { e ->
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        errorMsg.value = userText(e)
    }
    busy.value = false
}

package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.Provider
import com.garreto.blood.pay.PayEntry

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

import org.json.JSONObject

/**
 * Books the appointment. An online chamber is recorded under the `online` hospital.
 * On success the payment entry is updated and [onBooked] gets [advance]; a failure
 * is shown in [errorMsg].
 */
internal suspend fun bookAppointment(
    busy: MutableState<Boolean>, provider: Provider, chamber: Chamber, date: Long,
    chamberIndex: Int, note: MutableState<String>, memberId: MutableState<String>,
    advance: Boolean, errorMsg: MutableState<String?>, onBooked: (advance: Boolean) -> Unit,
) {
    busy.value = true
    val result: Result<JSONObject> = try {
        // The note is trimmed, and a blank member id becomes null to mean the account holder.
        Result.success(Appointments.book(
            provider.uid, chamberIndex, date, note.value.trim(),
            bookingHospital(chamber), memberId.value.ifBlank { null },
        ) as JSONObject)
    } catch (e: Throwable) {
        // A real cancellation propagates; a timeout is reported like any other failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result.onSuccess {
        // The payment entry is updated before onBooked runs, so the caller sees it already
        // changed.
        PayEntry.afterBooking(it, chamber.online)
        onBooked(advance)
    }.onFailure {
        errorMsg.value = it.userText()
    }
    busy.value = false
}

/**
 * An online chamber always books as "online", even if it has a hospital. A blank hospitalId falls
 * back to hospitalName.
 */
private fun bookingHospital(chamber: Chamber): String? = when {
    chamber.online -> "online"
    chamber.hospitalId?.isNotBlank() == true -> chamber.hospitalId
    else -> chamber.hospitalName
}

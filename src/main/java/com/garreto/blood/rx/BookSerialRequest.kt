/*
 * Sends a booking request for a prescription's doctor on a given date, and drives the caller's UI
 * state around the call. busy is set and any old error is cleared before the request. The outcome
 * is wrapped in a Result: success shows a snackbar, and failure stores a user-facing message in
 * errorMsg.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Appointments
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

suspend fun bookSerialRequest(busy: MutableState<Boolean>, errorMsg: MutableState<String?>, rx: Rx, date: Long, snack: SnackbarHostState?, scope: CoroutineScope, context: Context) {
    busy.value = true
    errorMsg.value = null
    // Cancellation propagates; a timeout is reported like any other failure.
    val result: Result<Any> = try {
        // A null chamberIndex on the Rx falls back to chamber 0; the member id and a localized
        // note go with the booking.
        Result.success(Appointments.book(providerUid = rx.doctorUid, chamberIndex = rx.chamberIndex ?: 0, date = date, note = tr("Show the report", "" + "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a6\u09c7\u0996\u09be\u09a8\u09cb"), memberId = rx.memberId))
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // The snackbar runs in its own coroutine on scope, so busy is cleared without waiting for the
    // snackbar to be dismissed.
    result
        .onSuccess(action = { scope.launch { snack?.showSnackbar(tr("Serial request sent", "" + "\u09b8\u09bf\u09b0\u09bf\u09af\u09bc\u09be\u09b2\u09c7\u09b0 \u0985\u09a8\u09c1\u09b0\u09cb\u09a7 \u0997\u09c7\u099b\u09c7")) } })
        .onFailure(action = { errorMsg.value = it.userText() })
    busy.value = false
}

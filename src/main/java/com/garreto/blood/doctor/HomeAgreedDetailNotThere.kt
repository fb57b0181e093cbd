/*
 * Reports that the patient was not there for a booking and passes the outcome back through
 * caller-owned states. On success it closes the ask dialog, shows a toast and calls onChanged with
 * "done" and the booking id. On failure it stores readable error text in dlgErr.
 */
package com.garreto.blood.doctor

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * This must be called from a coroutine, because the API call suspends.
 */
suspend fun homeAgreedDetailNotThere(booking: HomeBooking, context: Context, onChanged: (String?, String?) -> Unit, notThereAsk: MutableState<Boolean>, dlgErr: MutableState<String?>, busy: MutableState<Boolean>) {
    val result: Result<Unit> = try {
        HomeBookApi.notThere(booking.id)
        Result.success(Unit)
    } catch (e: Throwable) {
        // Cancellation still propagates; a timeout counts as an ordinary failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess {
            notThereAsk.value = false
            Toast.makeText(context, HomeBookText.notThere(), Toast.LENGTH_SHORT).show()
            onChanged("done", booking.id)
        }
        .onFailure { dlgErr.value = userText(it) }
    // busy is cleared only after the success or failure handler has run.
    busy.value = false
}

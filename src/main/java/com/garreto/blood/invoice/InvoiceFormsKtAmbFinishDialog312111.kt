/*
 * Finishes a trip without a receipt. It sets plainBusy, clears any earlier error, reads the trip
 * end position, and posts a done step for request r with that position. On success onDone runs. On
 * failure the error's user text goes into errorMsg. After either outcome, plainBusy is reset.
 */
package com.garreto.blood.invoice

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.ambulance.AmbDriverReq
import com.garreto.blood.ambulance.AmbRequests
import com.garreto.blood.core.data.LocationHelper
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

internal class InvoiceFormsKtAmbFinishDialog312111(
    val context: Context,
    val plainBusy: MutableState<Boolean>,
    val errorMsg: MutableState<String?>,
    val r: AmbDriverReq,
    val onDone: () -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        plainBusy.value = true
        errorMsg.value = null
        // end may be null, and then both lat and lng are sent as null.
        val end = LocationHelper.tripEnd(context)
        // Marks the trip done; a cancellation that is not a timeout is passed on.
        val result: Result<Unit> = try {
            AmbRequests.step(r.id, "done", lat = end?.first, lng = end?.second)
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) {
                throw e
            }
            Result.failure(e)
        }
        if (result.isSuccess) {
            onDone()
        }
        // This is set only on failure, so a success leaves errorMsg null from the earlier clear.
        val error = result.exceptionOrNull()
        if (error != null) {
            errorMsg.value = error.userText()
        }
        plainBusy.value = false
    }
}

/*
 * Sends an objection for one lab order and writes the outcome back into shared Compose state. busy
 * gates the dialog buttons for the length of the call, and errorMsg receives the failure text.
 * objecting is cleared on both outcomes, and reload is bumped only on success.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

// Objects to the lab order; the dialog closes either way, errors go to errorMsg.
internal suspend fun objectLab(
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    order: LabOrder,
    objecting: MutableState<LabOrder?>,
    snack: SnackbarHostState?,
    scope: CoroutineScope,
    context: Context,
    reload: MutableIntState,
) {
    busy.value = true
    // Cleared first so an error from an earlier attempt does not stay beside a new request.
    errorMsg.value = null
    val result = try {
        Result.success(RxNet.labObject(order.id))
    } catch (e: Throwable) {
        // Real cancellation propagates; a timeout is reported like any other failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess {
            objecting.value = null
            info(
                snack, scope, context,
                tr(
                    "Moved to \"Objected\". The lab was told.",
                    "\"আপত্তি করা\" ভাগে গেছে। ল্যাবকে জানানো হয়েছে।",
                ),
            )
            // Incrementing instead of setting a flag gives a new value on every success, for
            // example 3 becomes 4, even after repeated objections.
            reload.intValue++
        }
        .onFailure { objecting.value = null;  errorMsg.value = it.userText() }
    busy.value = false
}

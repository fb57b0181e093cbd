/*
 * Saves the got value for a prescription order through RxNet.orderGot and clears any old error
 * first. On success it increments the reload counter, and on failure it stores a user-facing
 * message from userText.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONObject

suspend fun saveGotOrder(order: RxOrder, gotBusy: MutableState<String?>, errorMsg: MutableState<String?>, got: String, reload: MutableIntState) {
    // gotBusy holds an order id rather than a flag, so the order being saved can be told apart; a
    // second call overwrites it.
    gotBusy.value = order.id
    errorMsg.value = null
    // Cancellation propagates; a timeout is reported like any other failure.
    val result: Result<Any?> = try {
        Result.success(RxNet.orderGot(order.id, got))
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess(action = { reload.intValue++ })
        .onFailure(action = { errorMsg.value = it.userText() })
    // This resets to null whichever order set gotBusy, so an overlapping save for another order
    // also loses its marker.
    gotBusy.value = null
}

/*
 * Sends the shop's answer for one order through RxNet.orderGot and reports progress through
 * Compose state. busy holds the order id while the call runs and is cleared afterwards. A success
 * bumps tries, and a failure puts a user-facing message in errorMsg.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

import org.json.JSONObject

// передає відповідь магазину для замовлення; помилку показує в errorMsg
private suspend fun markOrderGot(
    o: PhotoOrder,
    got: String,
    busy: MutableState<String?>,
    errorMsg: MutableState<String?>,
    tries: MutableIntState,
) {
    // Clearing errorMsg up front stops an earlier failure from showing while the new call runs.
    busy.value = o.id; errorMsg.value = null
    // скасування корутини пробрасується далі, тайм-аут — ні
    val result: Result<Any?> = try {
        Result.success(RxNet.orderGot(o.id, got))
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess { tries.intValue++ }
        .onFailure { errorMsg.value = it.userText() }
    // Reached after both success and failure, so busy drops back to null.
    busy.value = null
}

/*
 * Sends an order acceptance with the photo lines, their total and an optional delivery-time text,
 * while setting the busy and error state that the screen observes.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.num
import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

import org.json.JSONObject

/** Submit accepting an order. */
internal suspend fun photoAcceptSubmit(
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    etaTime: MutableState<Pair<Int, Int>?>,
    etaDay: MutableIntState,
    order: PharmOrder,
    list: List<PhotoLine>,
    onDone: () -> Unit,
) {
    busy.value = true
    errorMsg.value = null
    val t = etaTime.value
    // The day and the hour/minute pair become text only when a time was picked; otherwise an empty
    // string is sent.
    val eta = if (t != null) EtaText.text(etaDay.value, t.first, t.second) else null
    // Cancellation propagates; timeouts are reported like any other failure.
    val r = try {
        Result.success(
            RxNet.photoAccept(
                order.id,
                list,
                "৳" + num(plainAmount(PhotoOrderRules.total(list))),
                eta ?: "",
            )
        )
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure<JSONObject>(e)
    }
    // onDone runs only on success; on failure the error's user text is shown instead, and busy is
    // cleared in both cases.
    if (r.isSuccess) onDone()
    r.exceptionOrNull()?.let { errorMsg.value = it.userText() }
    busy.value = false
}

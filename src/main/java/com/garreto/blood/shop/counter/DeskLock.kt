/*
 * Posts a desk lock action to the server, swallowing failures except outside cancellation.
 */
package com.garreto.blood.shop.counter

import com.garreto.blood.core.net.ServerApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONObject

/** 锁台 / Lock — 通知服务端锁台；除取消外的失败一律忽略。 */
suspend fun lockDesk() {
    try {
        ServerApi.post(
            "/api/community",
            JSONObject().put("action", "desk_lock").put("reason", "lock"),
        )
    } catch (e: Throwable) {
        // Timeouts are ignored like errors, but other cancellations rethrow so the calling
        // coroutine still stops.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
    }
}

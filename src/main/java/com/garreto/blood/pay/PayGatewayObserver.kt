/*
 * Fetches the request once by id as asUid and calls onChanged only when the fetched status differs
 * from the one passed in.
 */
package com.garreto.blood.pay

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

// Шлёт ТОЛЬКО если статус сменился.
internal suspend fun observePayStatus(
    request: PayRequest,
    asUid: String,
    onChanged: (PayRequest) -> Unit,
) {
    val result = try {
        Result.success(PayApi.get(request.id, asUid))
    } catch (e: Throwable) {
        // A real cancellation is rethrown; a timeout is treated as a failure and dropped.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess { fresh -> if (fresh.status != request.status) onChanged(fresh) }
        // ошибку глушим
}

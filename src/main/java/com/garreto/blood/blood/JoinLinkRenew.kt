/*
 * Asks OrgApi for a new join code for orgId. On success it stores the code and clears err; on
 * failure it stores a user-readable message. Both paths then reset asking and busy, which the
 * renew button set beforehand.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

suspend fun joinLinkRenew(
    orgId: String,
    code: MutableState<String?>,
    err: MutableState<String?>,
    asking: MutableState<Boolean>,
    busy: MutableState<Boolean>,
) {
    // Timeouts are reported as errors; any other cancellation propagates.
    val res = try {
        Result.success(OrgApi.link(orgId, true))
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    if (res.isSuccess) { code.value = res.getOrThrow(); err.value = null }
    res.exceptionOrNull()?.let { err.value = it.userText() }
    asking.value = false; busy.value = false
}

package com.garreto.blood.calls

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

/** Coroutine body that unblocks [blocked], removes it from [items] and clears [busy] when finished. */
internal fun unblockCall(
    blocked: CallBlocked,
    items: MutableState<List<CallBlocked>?>,
    error: MutableState<String?>,
    busy: MutableState<String?>,
): suspend CoroutineScope.() -> Unit = {
    // Cancellation propagates, but a timeout is reported like any other failure.
    val result = try {
        // A rethrown cancellation exits before busy is reset, so busy keeps the value it had.
        CallsApi.unblock(blocked.uid)
        Result.success(Unit)
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) {
            throw e
        }
        Result.failure(e)
    }
    result.onSuccess {
        // Drops every entry with this uid; a list that is still null stays null.
        items.value = items.value?.filter { it.uid != blocked.uid }
        ContactCan.invalidateAll()
    }
    result.exceptionOrNull()?.let { error.value = it.userText() }
    busy.value = null
}

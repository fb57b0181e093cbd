package com.garreto.blood.account

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Account deletion, keeping [busy] set while it runs.
 *
 *  - refreshes [unsent] from [loadUnsent], keeping the previous count when it
 *  cannot be read;
 *  - surfaces a readable error and sets [busy]=false when [doDelete] fails;
 *  - on success runs [forgetOffline] and then [afterDelete] (their failures are
 *  ignored) and sets [doneAt] to the date returned by [doDelete], or to
 *  [AccountState.deleteDateFrom] now when none was returned.
 *
 * Cancellation is rethrown; a timeout counts as an ordinary failure.
 */
internal suspend fun CoroutineScope.deleteAccount(
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    loadUnsent: suspend () -> Int,
    unsent: MutableState<Int>,
    doDelete: suspend () -> Long?,
    forgetOffline: suspend () -> Unit,
    afterDelete: suspend () -> Unit,
    doneAt: MutableState<Long?>,
) {
    busy.value = true
    error.value = null
    val found = catchingUnlessCancelled { loadUnsent() }
    // An unreadable count keeps the last known value instead of dropping to zero.
    unsent.value = found.getOrDefault(unsent.value)
    val serverDeleteAt = catchingUnlessCancelled { doDelete() }
        .getOrElse { t ->
            error.value = t.userText()
            busy.value = false
            // Leaves before forgetOffline and afterDelete, so neither runs and doneAt stays
            // unchanged when the delete fails.
            return
        }
    catchingUnlessCancelled { forgetOffline() }
    catchingUnlessCancelled { afterDelete() }

    // Set only after both follow-up steps have run, whether or not they failed.
    doneAt.value = serverDeleteAt ?: AccountState.deleteDateFrom(System.currentTimeMillis())
    busy.value = false
}

/** Like [runCatching], but lets cancellation (other than a timeout) propagate. */
private inline fun <T> catchingUnlessCancelled(block: () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: Throwable) {
        // TimeoutCancellationException is itself a CancellationException, so it is excluded here
        // to be reported as an ordinary failure; any other cancellation escapes to the caller.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }

package com.garreto.blood.calls

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.Features
import com.garreto.blood.core.net.ServerError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Whether calling is offered at all, and for which pairs it has been refused.
 * The flag comes from [CallsApi.config] and is held for [TTL_MS] rather than
 * re-asked on every call. A refusal for a given pair ([blocked]) is remembered
 * so the same dead end isn't offered again. A guest session never asks.
 *
 * [shows] answers each call entry point, [onFailure] takes in failures reported
 * by callers, and [ContactCan] is cleared along with this state.
 */
object CallAvailability {

    /** null until the first check answers. */
    val enabled = mutableStateOf<Boolean?>(null, neverEqualPolicy())

    // Past this the flag is asked for again.
    private const val TTL_MS = 10 * 60_000L

    private var checkedAt = 0L

    suspend fun refresh(force: Boolean = false, now: Long = System.currentTimeMillis()) =
        run {
            // Guests never get calling.
            if (LoginGate.isGuest()) return@run

            // Runs on every non-guest refresh, even when the cached flag makes the request below
            // unnecessary.
            Features.refreshSoon()

            // With TTL_MS at 600000, a check at 0 is reused at 599999 and repeated at 600000;
            // force or a null flag skips the wait.
            if (!force && enabled.value != null && now - checkedAt < TTL_MS) {
                return@run
            }
            // Stamped before asking, so a failed check still waits out the TTL unless the flag is
            // null.
            checkedAt = now
            try {
                enabled.value = CallsApi.config()
            } catch (c: CancellationException) {
                // Cancellation of the caller has to propagate.
                if (c is TimeoutCancellationException) {
                    // Its own timeout, not the parent being cancelled: left as it was.
                    return@run
                }
                throw c
            } catch (_: ServerError) {
                // The server refused: hide the calling UI until the next check.
                enabled.value = false
            } catch (_: Throwable) {
                // Anything else (offline and the like) leaves the flag as it was.
            }
        }

    /** This call is worth starting: the flag is on and this pair isn't refused. */
    fun shows(ctx: String, refId: String): Boolean =
        enabled.value == true && refId.isNotBlank() && !isBlocked(ctx, refId) && !LoginGate.isGuest()

    /**
     * NOT_ALLOWED and BLOCKED are remembered for the pair they happened on;
     * UNAVAILABLE switches calling off until the next check.
     */
    fun onFailure(
        f: CallFailure,
        ctx: String?,
        refId: String?,
        now: Long = System.currentTimeMillis()
    ) {
        when (f) {
            CallFailure.NOT_ALLOWED, CallFailure.BLOCKED -> {
                // Without both ctx and refId the refusal isn't remembered.
                if (ctx != null && refId != null) blocked[key(ctx, refId)] = true
            }
            CallFailure.UNAVAILABLE -> {
                enabled.value = false
                // Counts as a check, so a non-forced refresh within TTL_MS won't turn calling back
                // on.
                checkedAt = now
            }
            else -> {}
        }
    }

    /** A refusal for this exact call before, whatever produced it. */
    fun isBlocked(ctx: String, refId: String): Boolean = blocked[key(ctx, refId)] == true

    /** Compose-observable: a failure mid-screen hides the choice without a remount. */
    val blocked = SnapshotStateMap<String, Boolean>()

    /**
     * E.g. ctx "chat" and refId "42" give "chat:42".
     */
    fun key(ctx: String, refId: String) = "$ctx:$refId"

    /** Resets all state, e.g. for another account. */
    fun clear() {
        // Null makes the next refresh ask regardless of the TTL.
        enabled.value = null
        checkedAt = 0L
        blocked.clear()
        ContactCan.clear()
    }
}

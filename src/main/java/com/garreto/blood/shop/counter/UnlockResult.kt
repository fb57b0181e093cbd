package com.garreto.blood.shop.counter

/**
 * Ok carries nothing; Fail carries the wait, the tries left and the wipe flag.
 */
sealed interface UnlockResult {
    object Ok : UnlockResult
    data class Fail(
        /** Milliseconds until the next attempt is allowed. */
        val waitMs: Long,
        /** Tries left before the local wipe. */
        val left: Int,
        val wiped: Boolean,
    ) : UnlockResult
}

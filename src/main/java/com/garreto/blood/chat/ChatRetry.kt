package com.garreto.blood.chat

/** Backoff schedule for automatic chat send retries. */
object ChatRetry {
    const val MAX_AUTO = 8

    /** 2 s doubled per attempt (up to 5 doublings), capped at 60 s; at least 20 s when [rateLimited]. */
    fun delayMs(attempts: Int, rateLimited: Boolean = false): Long {
        // Attempts 0 → 2 s, 3 → 16 s, 5 or more → 64 s capped to 60 s. Negatives count as 0. Rate
        // limited, attempt 1 gives 4 s, raised to 20 s.
        val base = (2_000L shl attempts.coerceIn(0, 5)).coerceAtMost(60_000L)
        return if (rateLimited) maxOf(base, 20_000L) else base
    }
}

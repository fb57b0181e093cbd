package com.garreto.blood.shop.offline

/**
 * Decides which offline scopes are kept and which are retired after being idle too long.
 */
object OfflineIdle {
    /** How long a scope may stay idle before it is retired: 30 days. */
    const val IDLE_MS = 30L * 86_400_000L

    /**
     * Returns the scopes to keep with their idle-since times, and the scopes to retire.
     * A scope with no recorded time counts from [now]; a time later than [now] is kept.
     * [current] appears in neither result.
     */
    fun plan(
        scopeUids: Set<String>,
        idleSince: Map<String, Long>,
        current: String,
        now: Long,
    ): Pair<Map<String, Long>, List<String>> {
        val kept = LinkedHashMap<String, Long>()
        val dropped = mutableListOf<String>()
        for (u in scopeUids) {
            if (u == current) continue
            // A missing time gives a zero gap, so a scope with no record is kept.
            val last = idleSince[u] ?: now
            // The test is strictly greater: exactly 30 days idle is kept, one more millisecond is
            // retired. A future time gives a negative gap and is kept.
            if (now - last > IDLE_MS) dropped += u else kept[u] = last
        }
        return kept to dropped
    }
}

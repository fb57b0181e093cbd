package com.garreto.blood.core.data

/** Thread-safe, byte-budget-bounded LRU (least-recently-USED evicted first; access order, not insertion). Evicts from the
 *  least-recently-used end only while over budget; a single value larger than the whole budget is NOT cached (so it can
 *  never wipe out everything else just to admit one giant entry). The budget is counted in bytes via sizeOf (at least 1
 *  per entry), not entry count. */
class SizedLru<K : Any, V : Any>(private val maxBytes: Int, private val sizeOf: (V) -> Int) {
    /**
     * Access order makes get move an entry to the tail, so iteration starts at the least recently
     * used entry.
     */
    private val map = LinkedHashMap<K, V>(16, 0.75f, /*accessOrder=*/true)
    private var bytes = 0

    @Synchronized
    operator fun get(key: K): V? = map[key]

    @Synchronized
    fun put(key: K, value: V) {
        val sz = sizeOf(value).coerceAtLeast(1)
        // The old value is removed first, so an oversized replacement also drops the previous
        // entry for that key.
        map.remove(key)?.let { bytes -= sizeOf(it).coerceAtLeast(1) }
        if (sz > maxBytes) return                              // bigger than the whole budget: don't cache, don't evict others
        map[key] = value
        bytes += sz
        val it = map.entries.iterator()
        // The new entry sits at the tail and sz ≤ maxBytes, so the loop stops before reaching it.
        // For example, with a budget of 100, entries of 40 and 40 plus a new 50 make 130, and
        // evicting the first 40 leaves 90.
        while (bytes > maxBytes && it.hasNext()) {
            val e = it.next()
            bytes -= sizeOf(e.value).coerceAtLeast(1)
            it.remove()
        }
    }

    @get:Synchronized val size: Int get() = map.size
    @get:Synchronized val usedBytes: Int get() = bytes
}

package com.garreto.blood.work

data class WorkBlock(val role: String, val items: List<WorkBiz>) {
    /**
     * An empty block, or any operating or approved business, makes this false.
     */
    val pending get() = items.isNotEmpty() && items.all { it.listingStatus != null && it.listingStatus != "approved" }
    val units get() = items.flatMap { it.units }
    /** Setup left across this role's businesses (one item per key, deduplicated). A role with
     * several firms shows a setup item once it's unfinished in ANY of them. */
    fun setupLeft(): List<WorkSetup> {
        val map = LinkedHashMap<String, WorkSetup>()
        for (s in items.flatMap { it.setup }) {
            val prev = map[s.key]
            if (prev == null || (prev.done && !s.done)) map[s.key] = s
        }
        val all = map.values.toList()
        // Once every key is done, nothing is shown.
        return if (all.any { !it.done }) all else emptyList()
    }
}

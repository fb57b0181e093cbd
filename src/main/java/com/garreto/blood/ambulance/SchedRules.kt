package com.garreto.blood.ambulance

/** Pure status → Sub rule (one source). Unknown → lands in "done" (no crash). */
object SchedRules {
    /**
     * Matching is exact and case-sensitive, so "Accepted" lands in done.
     */
    fun subOf(status: String): String = when (status) {
        "accepted" -> "agreed"
        "quoted", "requested" -> "asks"
        else -> "done"
    }

    /** Live Sub: next day first (earliest nextAt). History: most recent first. */
    fun inSub(items: List<AmbSched>, sub: String?, pickup: Boolean): List<AmbSched> {
        // No sub given: pickup opens on agreed, otherwise on asks.
        val s = sub ?: if (pickup) "agreed" else "asks"
        val f = items.filter { subOf(it.status) == s }
        return if (s == "done") f.sortedByDescending { it.at } else f.sortedBy { it.nextAt }
    }

    /** Runs table only if there is a real chain (>1) or a currently started run. */
    fun showRuns(s: AmbSched): Boolean =
        s.runs.size > 1 || s.runs.any { it.status == "started" }
}

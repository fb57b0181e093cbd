package com.garreto.blood.work

/**
 * The queue split is universal across roles: waiting / in hand / finished.
 */
object WorkQueue {
    /**
     * This is not one of [SEGS], so [of] files a "finds" status under "done". [counts] merges
     * every unknown status there: {new:2, closed:1, finds:3} → {new:2, done:4}.
     */
    const val FINDS = "finds"
    /** The universal segment keys, in display order. */
    val SEGS = listOf("new", "active", "done")

    /** Server status counts → the universal segment counts. */
    fun counts(legend: Map<String, Int>?): Map<String, Int> =
        (legend ?: emptyMap()).entries.groupBy({ of(it.key) }, { it.value }).mapValues { it.value.sum() }

    /** The lab vocabulary the screens work in (see [labOf]). */
    val LAB = listOf("new", "active", "reported", "closed")
    /** The server's lab status → the lab vocabulary; anything else reads as "closed". */
    fun labOf(serverSeg: String): String = serverSeg.takeIf { it in LAB } ?: "closed"
    /** The universal segment → the word to show for it ([ProviderText]). */
    fun label(s: String): String = when (s) { "new" -> ProviderText.segNew(); "active" -> ProviderText.segActive(); else -> ProviderText.segDone() }

    /** The server's segmental queue key → the universal segment it renders in. */
    fun of(serverSeg: String): String = when (serverSeg) {
        "new" -> "new"
        "active" -> "active"
        else -> "done"
    }
}

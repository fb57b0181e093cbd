package com.garreto.blood.listings

internal data class ListDraft(
    val sort: ListingSort?,
    val district: String?,
    val upazilaId: Int?,
    /** Extra filter options by key; a value of "1" marks a set flag. */
    val opts: Map<String, String> = emptyMap(),
) {
    operator fun get(k: String) = opts[k]
    fun on(k: String) = opts[k] == "1"
    fun with(k: String, v: String?) = copy(opts = if (v == null) opts - k else opts + (k to v))
    /**
     * Clearing a flag removes its key rather than storing another value, so unset flags never
     * linger.
     */
    fun flag(k: String, b: Boolean) = with(k, if (b) "1" else null)
}

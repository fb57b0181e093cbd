/*
 * Bundles a kind, max, ticks and a list of staff sets.
 */
package com.garreto.blood.work

data class StaffCatalogue(
    val kind: String,
    val max: Int,
    val ticks: List<String>,
    val sets: List<StaffSet>,
) {
    /**
     * Returns the first set with a matching key, or null if none matches.
     */
    fun set(key: String): StaffSet? = sets.firstOrNull { it.key == key }
}

package com.garreto.blood.doctor

/**
 * The pair element types are unchecked, so each side must be cast on use.
 */
data class SafetyWatching(
    val people: List<Pair<*, *>>,
    val items: List<SafetyOut>
)

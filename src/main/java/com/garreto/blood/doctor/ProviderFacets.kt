package com.garreto.blood.doctor

/**
 * Search facets: [specialties], [gender], [systems] (counts per medicine system) and [fee]
 * (null when absent).
 */
data class ProviderFacets(
    val specialties: List<Pair<*, *>>,
    val gender: Boolean,
    val systems: Map<String, Int> = emptyMap(),
    val fee: Pair<*, *>? = null
)

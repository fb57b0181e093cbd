package com.garreto.blood.ambulance

/** Ambulance list: listed and busy ambulances, the nearest one's id and the cache time. */
data class AmbulanceList(
    val items: List<Ambulance>,
    val busy: List<Ambulance>,
    val nearestId: String?,
    /** When this came from the cache, the time it was saved; null otherwise. */
    val cachedAt: Long? = null,
)

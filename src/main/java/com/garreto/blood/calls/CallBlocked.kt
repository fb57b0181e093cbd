/*
 * Plain immutable record pairing a uid with a name, photo thumbnail and blockedAt time.
 */
package com.garreto.blood.calls

/**
 * Generated equals and hashCode compare all four fields, so identical entries count as duplicates.
 */
data class CallBlocked(
    val uid: String,
    val name: String,
    val photoThumb: String,
    val blockedAt: Long
)

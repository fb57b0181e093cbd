package com.garreto.blood.core.data

/** A donor who said "I'll donate" on a request. */
data class DonorResponse(
    val donorUid: String = "",
    val donorName: String = "",
    val donorPhone: String = "",
    val donorGroup: String = "",
    val status: String = "accepted",
    val confirmed: Boolean = false,
    val distanceKm: Int? = null,
    val donorMarked: Boolean = false,
    val createdAtMillis: Long = 0L
)

package com.garreto.blood.ambulance

/** One page of trips, with the number of trips this month. */
data class TripPage(
    val role: String,
    val items: List<TripRow>,
    val next: Long?,
    val thisMonth: Int
)

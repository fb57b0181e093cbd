package com.garreto.blood.ambulance

// One page of a driver's ratings: the average, the count, the star breakdown and the items; [next] is null
// once there are no more.
data class DriverRatingPage(
    val rating: Double?, val count: Int, val stars: Map<Int, Int>,
    val items: List<DriverRating>, val next: Int?,
)

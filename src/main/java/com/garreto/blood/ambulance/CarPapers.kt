package com.garreto.blood.ambulance

/** One car's papers: a date per paper kind, and the kinds that are due. */
data class CarPapers(
    val ambulanceId: String,
    val dates: Map<String, Long>,
    val due: Set<String>,
)

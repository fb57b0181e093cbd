package com.garreto.blood.ambulance

/**
 * One car's spending: its total and the amount per kind.
 */
data class CarSpent(
    val carId: String,
    val name: String,
    val total: Double,
    val byKind: Map<String, Double>,
)

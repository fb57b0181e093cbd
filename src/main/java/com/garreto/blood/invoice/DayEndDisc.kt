package com.garreto.blood.invoice

/**
 * A discounted sale for the day.
 */
data class DayEndDisc(
    val id: String,
    val no: String,
    val total: Double,
    val discount: Double,
    val pct: Int,
)

package com.garreto.blood.ambulance

/**
 * One ambulance expense entry. [amount] is in taka; [day] is a `yyyy-MM-dd` calendar day.
 */
data class AmbExpense(
    val id: String,
    val carId: String,
    val carName: String,
    val day: String,
    val kind: String,
    val amount: Double,
    val note: String,
)

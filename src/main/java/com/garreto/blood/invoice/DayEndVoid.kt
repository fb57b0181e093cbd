package com.garreto.blood.invoice

/**
 * Void/return row saved in a day-end result: the voided invoice with its
 * total, reason, note, time and who voided it. refunded/held default to 0.
 */
data class DayEndVoid(
    val id: String, val no: String, val total: Double,
    val reason: String, val note: String, val at: Long, val byName: String,
    val refunded: Double = 0.0, val held: Double = 0.0
)

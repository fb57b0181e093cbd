package com.garreto.blood.labstock

/** One stock ledger line. */
data class StockMove(
    val id: String, val at: Long, val day: String,
    val kind: String,
    val itemId: String, val name: String,
    val qty: Double,
    val cost: Double?,
    val note: String, val by: String?,
)

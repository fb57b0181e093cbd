package com.garreto.blood.labstock

/** A supply purchase covering one or more bought lines. */
data class StockPurchase(
    val id: String, val at: Long, val day: String,
    val supplier: String, val note: String, val total: Double,
    val paidAtPurchase: Double, val paid: Double, val due: Double,
    val by: String?, val lines: List<BuyLine>,
    val undoable: Boolean,
)

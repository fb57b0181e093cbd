package com.garreto.blood.shop.stock

/** A supplier return — goods back to the supplier against a bill. */
data class PurchaseReturn(
    val id: String,
    val purchaseId: String,
    val supplier: String,
    val at: Long,
    val day: String,
    val amount: Double,
    val note: String,
    val byName: String,
    val returnLoss: Double?,
    val lines: List<ReturnLine>
)

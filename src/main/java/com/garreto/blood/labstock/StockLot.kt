package com.garreto.blood.labstock

/** One purchased batch of an item, with its expiry and remaining quantity. */
data class StockLot(
    val id: String, val expiry: String?, val qty: Double,
    val firstQty: Double, val unitCost: Double?, val purchaseId: String?,
    val expired: Boolean, val soon: Boolean,
)

package com.garreto.blood.labstock

/** One stock item with its running stock and lots. */
data class StockGood(
    val id: String,
    val name: String,
    val kind: String,
    val unit: String,
    val lowAt: Double?,
    val note: String,
    val active: Boolean,
    val have: Double,
    val expired: Double,
    val low: Boolean,
    val value: Double?,
    val lots: List<StockLot>,
) { val out: Boolean get() = have <= 0.0; val soon: Boolean get() = lots.any { it.soon } }

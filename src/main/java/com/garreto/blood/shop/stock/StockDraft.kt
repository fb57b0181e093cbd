package com.garreto.blood.shop.stock

/**
 * Draft input for a stock item before it is saved.
 *
 * `qty` is the count as entered in [unit]. `perStrip` / `perBox` are
 * optional knowledge on top of that: how one [unit] unpacks.
 *
 * `qty` / `cost` / `price` / `lowAt` are nullable, so an omitted field is
 * absent rather than zero.
 */
data class StockDraft(
    val id: String? = null,
    val name: String,
    val generic: String = "",
    val form: String = "",
    val unit: String = "",
    val qty: Double? = null,
    val cost: Double? = null,
    val price: Double? = null,
    val disc: StockDisc? = null,
    val lowAt: Double? = null,
    val expiry: String? = null,
    val code: String? = null,
    val perStrip: Int? = null,
    val perBox: Int? = null,
    val rev: Int? = null,
    val pack: String = "",
    val batch: String = "",
)

/*
 * Immutable stock item record whose quantity, cost, price, threshold and expiry fields may be
 * null; strip and box counts default to null.
 */
package com.garreto.blood.shop.accounts

data class AcctItem(
    val id: String, val name: String, val unit: String,
    val qty: Double?, val cost: Double?, val price: Double?,
    val lowAt: Double?, val expiry: String?, val expDays: Long?,
    val perStrip: Int? = null, val perBox: Int? = null,
)

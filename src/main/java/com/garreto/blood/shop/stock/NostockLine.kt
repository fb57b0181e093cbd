/*
 * Immutable record of one sale line, keyed by saleId and idx, optionally linked to a ShopItemLite.
 */
package com.garreto.blood.shop.stock

import com.garreto.blood.shop.sale.ShopItemLite

data class NostockLine(
    val saleId: String,
    val idx: Int,
    val name: String,
    val qty: Double,
    val unitPrice: Double?,
    val net: Double,
    val at: Long = 0L,
    val staff: String = "",
    val match: ShopItemLite? = null,
    val pack: String = "",
    val per: Int = 1,
)

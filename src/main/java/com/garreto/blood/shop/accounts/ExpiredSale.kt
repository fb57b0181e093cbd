/*
 * Immutable record of one sale line, whose equality and copy cover every constructor field;
 * shopName defaults to empty when omitted.
 */
package com.garreto.blood.shop.accounts

data class ExpiredSale(
    val saleId: String, val idx: Int, val at: Long, val name: String,
    val expiredQty: Double, val staff: String, val net: Double, val shopName: String = "",
)

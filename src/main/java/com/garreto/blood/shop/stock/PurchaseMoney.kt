/*
 * Holds five money totals for one purchase as plain Double values.
 */
package com.garreto.blood.shop.stock

data class PurchaseMoney(
    val paidAtPurchase: Double,
    val paid: Double,
    val credited: Double,
    val due: Double,
    val returned: Double,
)

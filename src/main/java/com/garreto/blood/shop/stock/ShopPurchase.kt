package com.garreto.blood.shop.stock

/** A saved purchase bill. */
data class ShopPurchase(
    val id: String,
    val at: Long,
    val supplier: String,
    val note: String,
    val lines: List<ShopPurchaseLine>,
    /** The whole bill total. */
    val total: Double,
    /** The bill's money breakdown; may be null. */
    val money: PurchaseMoney? = null
)

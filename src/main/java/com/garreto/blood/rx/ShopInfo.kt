package com.garreto.blood.rx

/** A shop's listing details. */
data class ShopInfo(
    val id: String, val name: String, val address: String, val phone: String,
    val online: Boolean, val deliveryFee: String,
    val closedUntil: Long = 0, val openNow: Boolean = true,
    val freeDeliveryOver: Int? = null,   // delivery is free over this order amount
)

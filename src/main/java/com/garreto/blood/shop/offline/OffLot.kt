package com.garreto.blood.shop.offline

/** One expiry-bucket of stock. */
data class OffLot(val expiry: String, val qty: Double)

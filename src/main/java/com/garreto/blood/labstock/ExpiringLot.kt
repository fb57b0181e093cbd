/*
 * One lot of an item, with its quantity, nullable expiry and an expired flag.
 */
package com.garreto.blood.labstock

data class ExpiringLot(
    val itemId: String,
    val name: String,
    val lotId: String,
    val expiry: String?,
    val qty: Double,
    val expired: Boolean
)

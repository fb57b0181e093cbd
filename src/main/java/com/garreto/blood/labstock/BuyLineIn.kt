/*
 * One purchase line without name, cost or lot; unit cost and expiry are optional.
 */
package com.garreto.blood.labstock

data class BuyLineIn(
    val itemId: String,
    val qty: Double,
    val unitCost: Double?,
    val expiry: String?
)

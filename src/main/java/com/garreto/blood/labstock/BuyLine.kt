/*
 * One purchase line tied to a lot; unit cost, expiry and cost are optional.
 */
package com.garreto.blood.labstock

data class BuyLine(
    val itemId: String,
    val name: String,
    val qty: Double,
    val unitCost: Double?,
    val expiry: String?,
    val cost: Double?,
    val lotId: String
)

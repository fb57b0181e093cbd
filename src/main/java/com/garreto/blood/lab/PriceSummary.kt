/*
 * Carries a test count, a starting price, and an optional discount and home fee.
 */
package com.garreto.blood.lab

data class PriceSummary(
    val count: Int,
    val from: Int,
    val discountPct: Int?,
    val homeFee: Int?,
)

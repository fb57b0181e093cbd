package com.garreto.blood.invoice

/** Summed invoice totals. */
data class BizSum(
    val count: Int,
    val total: Double,
    val received: Double,
    val refunded: Double,
    val due: Double,
)

package com.garreto.blood.invoice

/**
 * Expected cash for a [scope] between [from] and [to]: cash in and out, the
 * expected amount, and the numbers of payments and refunds.
 */
data class CashExpected(
    val scope: String,
    val from: Long,
    val to: Long,
    val cashIn: Double,
    val cashOut: Double,
    val expected: Double,
    val payments: Int,
    val refunds: Int,
)

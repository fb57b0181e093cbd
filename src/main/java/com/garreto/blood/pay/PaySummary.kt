/*
 * Holds payment totals: a nullable collected amount, open and pending counts, and a count that
 * defaults to zero.
 */
package com.garreto.blood.pay

data class PaySummary(
    val collected: Double?,
    val open: Int,
    val pending: Int,
    val count: Int = 0,
)

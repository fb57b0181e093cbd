/*
 * Immutable summary with a pending count, nullable net totals, and a list of NostockStaff; lines
 * and net default to null.
 */
package com.garreto.blood.shop.accounts

data class NostockSummary(
    val pending: Int, val pendingNet: Double?, val byStaff: List<NostockStaff>,
    val lines: Int? = null, val net: Double? = null,
)

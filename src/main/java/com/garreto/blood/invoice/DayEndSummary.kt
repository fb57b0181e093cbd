package com.garreto.blood.invoice

import com.garreto.blood.shop.accounts.NostockSummary

/**
 * Rollup of one day's sales, voids, write-offs and cash flows.
 */
data class DayEndSummary(
    val day: String,
    val kind: String,
    val receipts: Int, val total: Double,
    val byIssuer: List<DayEndIssuer>, val voids: List<DayEndVoid>,
    val bigDiscounts: List<DayEndDisc>, val belowPrice: List<DayEndBelow>,
    val writeOffs: List<DayEndWriteOff>?,
    val writeOffLoss: Double,
    val nostock: NostockSummary? = null,
    val received: DayEndFlow = DayEndFlow(),
    val refunded: DayEndFlow = DayEndFlow(),
    val dueAmount: Double = 0.0, val dueCount: Int = 0,
    /** Sum of the void rows' amounts, rounded to 2 decimals. */
    val voidsTotal: Double = com.garreto.blood.invoice.InvoiceText.r2(voids.sumOf { it.total }),
    val shortAtCount: List<DayEndWriteOff>? = null, val shortLoss: Double = 0.0,
    val deliveryCount: Int = 0, val deliveryNet: Double = 0.0,
    val advancesInCount: Int = 0, val advancesInTotal: Double = 0.0
) {
    // True only when there are no receipts, voids, write-offs or count shortages and both cash
    // flows are under half a cent, so float residue that rounds to 0.00 counts as nothing. Null
    // lists count as empty; dues, deliveries, advances and nostock are ignored.
    val empty get() = receipts == 0 && voids.isEmpty() && writeOffs.isNullOrEmpty() && shortAtCount.isNullOrEmpty() &&
        received.total <= 0.004 && refunded.total <= 0.004
    /** Received total minus refunded total, rounded to 2 decimals. */
    val net get() = com.garreto.blood.invoice.InvoiceText.r2(received.total - refunded.total)
}

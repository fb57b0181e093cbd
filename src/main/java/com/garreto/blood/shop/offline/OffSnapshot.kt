/*
 * Groups offline data into one immutable value: asOf, nextSeq, and optional items, prices,
 * appointments, chambers, business and receipts.
 */
package com.garreto.blood.shop.offline

import com.garreto.blood.invoice.Invoice

/**
 * Only asOf and nextSeq are required; the other fields may be null, and biz, receipts and demo
 * default to null.
 */
data class OffSnapshot(
    val asOf: Long,
    val nextSeq: Int,
    val items: List<OffItem>?,
    val ids: Set<String>?,
    val lab: OffLabPrices?,
    val labHomeFee: Double?,
    val appts: List<OffAppt>?,
    val chambers: List<OffChamber>?,
    val biz: OffBiz? = null,
    val receipts: List<Invoice>? = null,
    val demo: Boolean? = null,
)

package com.garreto.blood.lab

/**
 * discountPct and homeFee may be null; kept stays empty unless given.
 */
data class LabPriceList(
    val items: List<LabPriceItem>,
    val discountPct: Int?,
    val homeFee: Int?,
    val updatedAt: Long,
    /** Whether the lab collects samples at the patient's home. */
    val homeCollection: Boolean,
    /** Keys the lab kept (empty by default). */
    val kept: List<String> = emptyList(),
)

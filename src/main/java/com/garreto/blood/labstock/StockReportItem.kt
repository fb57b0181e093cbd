/*
 * Holds one item's used and written-off quantities, each paired with its own cost value.
 */
package com.garreto.blood.labstock

data class StockReportItem(
    val itemId: String,
    val name: String,
    val used: Double,
    val usedCost: Double,
    val writtenOff: Double,
    val writeOffCost: Double
)

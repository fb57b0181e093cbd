/*
 * Carries a stock report's bought, used and written-off totals alongside per-item entries.
 */
package com.garreto.blood.labstock

data class StockReport(
    val bought: Double, val used: Double, val writtenOff: Double,
    val items: List<StockReportItem>,
)

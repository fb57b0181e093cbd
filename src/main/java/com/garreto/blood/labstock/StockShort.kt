/*
 * Groups a list of stock goods with a separate list of expiring lots.
 */
package com.garreto.blood.labstock

data class StockShort(
    val items: List<StockGood>,
    val expiring: List<ExpiringLot>
)

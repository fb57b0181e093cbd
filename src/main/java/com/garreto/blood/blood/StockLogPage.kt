/*
 * Holds one page of stock saves and the server's next value, which is null when absent.
 */
package com.garreto.blood.blood

data class StockLogPage(val items: List<StockSave>, val next: Long?)

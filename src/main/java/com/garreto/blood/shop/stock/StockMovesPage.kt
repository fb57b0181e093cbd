/*
 * One loaded page of an item's movements, with paging and check flags.
 */
package com.garreto.blood.shop.stock

data class StockMovesPage(
    val item: StockItem?,
    val moves: List<StockMove>,
    val more: Boolean,  // more movements can be loaded
    val ok: Boolean,    // the server's stock check; true when it sent none
)

/*
 * Turns a per-item content-type function into a lookup by row index over a fixed list.
 */
package com.garreto.blood.shop.stock

private class StockItemContentType(
    private val contentType: (StockItem) -> Any?,
    private val items: List<StockItem>,
) : (Int) -> Any? {
    /**
     * An index outside 0 until items.size throws from the list lookup.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Maps index i to contentType(items[i]); an out-of-range index throws IndexOutOfBoundsException.
 */
package com.garreto.blood.shop.stock

class ShopSuppliersLowStockItemsDefault3(
    private val contentType: Function1<StockItem, Any?>,
    private val items: List<StockItem>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = contentType(items[i])
}

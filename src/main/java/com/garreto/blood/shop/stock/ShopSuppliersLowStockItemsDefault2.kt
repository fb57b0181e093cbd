/*
 * Maps index i to key(items[i]); an out-of-range index throws.
 */
package com.garreto.blood.shop.stock

class ShopSuppliersLowStockItemsDefault2(
    private val key: Function1<StockItem, Any>,
    private val items: List<StockItem>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key(items[i])
}

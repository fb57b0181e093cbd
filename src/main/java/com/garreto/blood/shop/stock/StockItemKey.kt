package com.garreto.blood.shop.stock

/** Maps a row index to the key of the item at that index. */
internal class StockItemKey(
    private val key: (StockItem) -> Any,
    private val items: List<StockItem>,
) : (Int) -> Any {
    /**
     * Index must lie within items, the list captured at construction; otherwise it throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

package com.garreto.blood.shop.stock

/** Orders stock items by name, ignoring case. */
class ShopStockPutSortedBy1<T> : Comparator<StockItem> {
    /**
     * Names differing only in case compare equal; lowercase() ignores the device locale.
     */
    override fun compare(a: StockItem, b: StockItem): Int = compareValues(a.name.lowercase(), b.name.lowercase())
}

package com.garreto.blood.shop.stock

/** Maps a list index to the key of the supplier at that index. */
internal class ItemsKeyLambda(private val key: Function1<Supplier, Any>, private val items: List<Supplier>) : Function1<Int, Any> {
    /**
     * Index must be within items; lazy lists reject duplicate keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

package com.garreto.blood.shop.stock

/** Maps a list index to the content type of the supplier at that index. */
internal class ItemsContentTypeLambda(private val contentType: Function1<Supplier, Any?>, private val items: List<Supplier>) : Function1<Int, Any?> {
    /**
     * Index must be within items, else IndexOutOfBoundsException is thrown.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Maps an index to the content type of the item at that position.
 */
package com.garreto.blood.shop.stock

private class ItemContentTypeAt(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}

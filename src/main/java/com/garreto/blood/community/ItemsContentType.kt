/*
 * Gives a lazy list the content type for an index by applying contentType to the item at that
 * index.
 */
package com.garreto.blood.community

internal class ItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}

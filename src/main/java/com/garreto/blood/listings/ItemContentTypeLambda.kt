/*
 * Maps a list index to a content type by applying contentType to that item.
 */
package com.garreto.blood.listings

/**
 * A lambda with kotlin Function1 signature (Int) -> Any?
 */
class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}

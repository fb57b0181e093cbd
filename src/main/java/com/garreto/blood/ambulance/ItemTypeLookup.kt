/*
 * Turns an index into a content type computed from the item at that index.
 */
package com.garreto.blood.ambulance

class ItemTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}

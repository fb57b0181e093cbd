/*
 * Turns an item-based content-type function into one that takes a list index.
 */
package com.garreto.blood.home

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}

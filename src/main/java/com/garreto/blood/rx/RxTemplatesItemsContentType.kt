/*
 * Applies contentType to items[index], turning an item-based function into an index-based one.
 */
package com.garreto.blood.rx

class RxTemplatesItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

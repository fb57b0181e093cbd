/*
 * Resolves a list index to its item's content type.
 */
package com.garreto.blood.doctor.appointment

internal class ItemContentTypeLookup2(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * An out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

package com.garreto.blood.doctor.appointment

/** Maps an index to the content type of the item at that index. */
internal class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException unless index is below items.size; the type may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

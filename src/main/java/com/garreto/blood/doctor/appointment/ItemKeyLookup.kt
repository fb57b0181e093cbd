package com.garreto.blood.doctor.appointment

/** Maps an index to the key of the item at that index. */
internal class ItemKeyLookup(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException unless index is below items.size; the key may be null.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}

/*
 * Resolves a list index to its item's key.
 */
package com.garreto.blood.doctor.appointment

internal class ItemKeyLookup2(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * An out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}

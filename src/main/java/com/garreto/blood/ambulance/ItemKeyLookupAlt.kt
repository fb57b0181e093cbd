/*
 * Turns an index into the key computed from the item at that index.
 */
package com.garreto.blood.ambulance

class ItemKeyLookupAlt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items.get(index))
    }
}

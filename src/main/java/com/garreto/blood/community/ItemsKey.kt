/*
 * Gives a lazy list the key for an index by applying key to the item there.
 */
package com.garreto.blood.community

internal class ItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items.get(index))
    }
}

/*
 * Looks up the item at an index and returns its key.
 */
package com.garreto.blood.shop.stock

private class ItemKeyAtAgain(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any = key(items[p1])
}

/*
 * Turns a per-item key function into the index-based key lookup a lazy list calls.
 */
package com.garreto.blood.listings

class ListingListKeyOf(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int,
    ): Any? {
        return key.invoke(items[index])
    }
}

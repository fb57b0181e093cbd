/*
 * Turns a per-item content-type function into the index-based lookup a lazy list calls.
 */
package com.garreto.blood.listings

class ListingListContentTypeOf(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int,
    ): Any? {
        return contentType.invoke(items[index])
    }
}

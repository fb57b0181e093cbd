package com.garreto.blood.admin

/** Maps a row index to the content type of the item at that index. */
class AdminOverviewContentTypeSelector(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * index must be within items, or get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}

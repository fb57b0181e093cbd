package com.garreto.blood.admin

/** Maps a row index to the key of the item at that index. */
class AdminOverviewKeySelector(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * index must be within items, or get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? {
        return key.invoke(items.get(index))
    }
}

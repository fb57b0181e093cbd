package com.garreto.blood.rx

// Lazy list item content type, looked up by index.
class ItemsDefault3(private val contentType: Function1<Any, Any>, private val items: List<Any>) : Function1<Int, Any> {
    /**
     * Index must lie within items, or List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}

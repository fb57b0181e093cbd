package com.garreto.blood.rx

// Lazy list item key, looked up by index.
class ItemsDefault2(private val key: Function1<Any, Any>, private val items: List<Any>) : Function1<Int, Any> {
    /**
     * Index must lie within items; each key value should be distinct.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

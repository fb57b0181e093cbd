package com.garreto.blood.rx

// Maps a list position to the content type of the item at that position.
class ItemContentTypeLambda(
    private val contentType: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    /**
     * idx must lie within items, or the list lookup throws.
     */
    override fun invoke(idx: Int): Any = contentType(items[idx])
}

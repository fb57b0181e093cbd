package com.garreto.blood.rx

// Maps a list position to the key of the item at that position.
class ItemKeyLambda(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    /**
     * idx must lie within items, or the list lookup throws.
     */
    override fun invoke(idx: Int): Any = key(items[idx])
}

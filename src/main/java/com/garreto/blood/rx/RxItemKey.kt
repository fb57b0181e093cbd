package com.garreto.blood.rx

// Maps a lazy item index to the key of the Rx at that position.
internal class RxItemKey(
    private val key: (Rx) -> Any,
    private val items: List<Rx>,
) : (Int) -> Any {
    /**
     * index must be a valid index into items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

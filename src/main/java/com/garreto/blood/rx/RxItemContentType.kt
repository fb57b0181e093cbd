package com.garreto.blood.rx

// Maps a lazy item index to the content type of the Rx at that position.
internal class RxItemContentType(
    private val contentType: (Rx) -> Any?,
    private val items: List<Rx>,
) : (Int) -> Any? {
    /**
     * index must be a valid index into items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

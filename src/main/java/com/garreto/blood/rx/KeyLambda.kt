package com.garreto.blood.rx

/**
 * Maps a list index to the key of the item at that index, for LazyColumn
 * `key` slots.
 */
internal class KeyLambda(
    private val items: List<Any?>,
    private val keySelector: (Any?) -> Any,
) : (Int) -> Any {
    /**
     * keySelector must not return null, and i must be a valid index of items.
     */
    override fun invoke(i: Int): Any = keySelector(items[i])
}

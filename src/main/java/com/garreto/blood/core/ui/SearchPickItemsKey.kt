/*
 * Maps a lazy list index to the key computed from the item at that index.
 */
package com.garreto.blood.core.ui

private class SearchPickItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : ((Int) -> Any?) {

    override fun invoke(index: Int): Any? = key(items[index])
}

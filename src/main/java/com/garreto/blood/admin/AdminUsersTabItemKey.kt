/*
 * Maps a list index to the key computed for the item stored at that index.
 */
package com.garreto.blood.admin

private class AdminUsersTabItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

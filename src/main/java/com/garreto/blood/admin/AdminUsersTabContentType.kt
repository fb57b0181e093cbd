/*
 * Maps a list index to the content type of the item stored at that index.
 */
package com.garreto.blood.admin

private class AdminUsersTabContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

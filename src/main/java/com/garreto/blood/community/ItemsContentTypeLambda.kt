/*
 * Maps a list index to the content type of the Tip at that position.
 */
package com.garreto.blood.community

class ItemsContentTypeLambda(
    private val contentType: Function1<Tip, Any?>,
    private val items: List<Tip>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}

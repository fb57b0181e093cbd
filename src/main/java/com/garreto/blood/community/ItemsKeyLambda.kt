/*
 * Maps a list index to the key computed for the Tip there.
 */
package com.garreto.blood.community

class ItemsKeyLambda(
    private val key: Function1<Tip, Any>,
    private val items: List<Tip>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}

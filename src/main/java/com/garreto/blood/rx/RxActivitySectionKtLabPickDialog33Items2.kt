/*
 * Maps a list index to the key that key returns for the item at that index.
 */
package com.garreto.blood.rx

class RxActivitySectionKtLabPickDialog33Items2(private val key: Function1<Any?, Any?>,
                                               private val items: List<*>) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        // An index outside items throws from get before key is called.
        return key.invoke(items.get(index))
    }
}

/*
 * Maps a list index to the content type that contentType returns for the item at that index.
 */
package com.garreto.blood.rx

class RxActivitySectionKtLabPickDialog33Items3(private val contentType: Function1<Any?, Any?>,
                                               private val items: List<*>) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}

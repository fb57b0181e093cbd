/*
 * Applies key to items[index], turning an item-based key function into an index-based one.
 */
package com.garreto.blood.rx

@Suppress("ktlint:standard:filename")
class RxTemplatesItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

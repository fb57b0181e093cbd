/*
 * Applies typeSelector to the item at an index; an out-of-range index throws.
 */
package com.garreto.blood.rx

/** Counterpart to [KeyLambda] for `contentType`. */
internal class ContentTypeLambda(
    private val items: List<Any?>,
    private val typeSelector: (Any?) -> Any?,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = typeSelector(items[i])
}

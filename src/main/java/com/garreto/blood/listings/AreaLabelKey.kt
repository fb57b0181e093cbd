/*
 * Gives the key function's result for the item at a list index.
 */
package com.garreto.blood.listings

internal class AreaLabelKey(
    private val key: Function1<Any?, Any>,

  private val items: List<Any?>,
) : Function1<Int, Any?> {

  override fun invoke(index: Int): Any =
    key(items[index])

}

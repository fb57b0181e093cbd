/*
 * Resolves a list index to the content type of the item there.
 */
package com.garreto.blood.listings

internal class AreaLabelContentType(
    private val contentType: Function1<Any?, Any?>,

  private val items: List<Any?>,
) : Function1<Int, Any?> {

  override fun invoke(index: Int): Any? =
    contentType(items[index])

}

/*
 * Ignores the given item and always returns null as its key.
 */
package com.garreto.blood.listings

internal object NullUnionKey : Function1<Any?, Void?> {
  override fun invoke(item: Any?): Void? = null
}

/*
 * Content-type function that ignores the item and always returns null.
 */
package com.garreto.blood.listings

internal object NullAreaContentType : Function1<Any?, Void?> {
  override fun invoke(item: Any?): Void? = null
}

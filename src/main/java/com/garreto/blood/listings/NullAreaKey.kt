/*
 * Key function that ignores its item and always returns null.
 */
package com.garreto.blood.listings

internal object NullAreaKey : Function1<Any?, Void?> {

  override fun invoke(item: Any?): Void? = null
}

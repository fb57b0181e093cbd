/*
 * A function that ignores its argument and always returns null.
 */
package com.garreto.blood.rx

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

/*
 * Key function that ignores its item and always returns null.
 */
package com.garreto.blood.home

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}

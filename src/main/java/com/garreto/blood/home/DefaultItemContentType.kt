/*
 * Content-type function that ignores its item and always returns null.
 */
package com.garreto.blood.home

object DefaultItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}

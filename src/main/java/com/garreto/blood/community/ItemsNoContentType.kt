/*
 * A content-type function that returns null for every item.
 */
package com.garreto.blood.community

internal object ItemsNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}

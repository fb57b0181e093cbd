/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.garreto.blood.shop.stock

private object NoContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}

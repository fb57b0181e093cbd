/*
 * A key function that ignores its argument and always returns null.
 */
package com.garreto.blood.shop.stock

private object NullKeyFunction : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}

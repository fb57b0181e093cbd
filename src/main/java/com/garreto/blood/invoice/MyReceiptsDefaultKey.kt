/*
 * A key function that ignores its argument and always returns null.
 */
package com.garreto.blood.invoice

object MyReceiptsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}

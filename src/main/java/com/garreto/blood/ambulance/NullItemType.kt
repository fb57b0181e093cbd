/*
 * A content-type function that ignores its item and always returns null.
 */
package com.garreto.blood.ambulance

object NullItemType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}

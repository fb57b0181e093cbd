/*
 * A key function that returns null for every item it gets.
 */
package com.garreto.blood.ambulance

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}

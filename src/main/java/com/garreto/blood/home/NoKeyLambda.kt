/*
 * Key function that gives null for any item it receives.
 */
package com.garreto.blood.home

object NoKeyLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

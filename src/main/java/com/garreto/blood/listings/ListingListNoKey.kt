/*
 * A key function that returns null for every item it is given.
 */
package com.garreto.blood.listings

object ListingListNoKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}

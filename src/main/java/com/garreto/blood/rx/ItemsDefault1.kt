package com.garreto.blood.rx

// Default content type of a lazy list item: none.
object ItemsDefault1 : Function1<Any?, Nothing?> {
    /**
     * Ignores the item, so every item gets the same null content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}

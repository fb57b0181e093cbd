package com.garreto.blood.rx

// Default content type for list items: every item gets null.
object DefaultItemKey : Function1<Any?, Any?> {
    /**
     * Null for every item, so no item is told apart from another.
     */
    override fun invoke(item: Any?): Any? = null
}

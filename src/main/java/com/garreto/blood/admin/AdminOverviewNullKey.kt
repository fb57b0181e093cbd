package com.garreto.blood.admin

/** Gives every overview row a null content type. */
object AdminOverviewNullKey : Function1<Any?, Void?> {
    /**
     * Ignores the item, so every row gets the same null value.
     */
    override fun invoke(item: Any?): Void? {
        return null
    }
}

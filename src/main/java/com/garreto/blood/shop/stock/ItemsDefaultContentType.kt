package com.garreto.blood.shop.stock

/** Default content type for supplier list items: none. */
internal object ItemsDefaultContentType : Function1<Supplier, Nothing?> {
    /**
     * Null for every supplier puts all rows in one content type.
     */
    override fun invoke(s: Supplier): Nothing? = null

}

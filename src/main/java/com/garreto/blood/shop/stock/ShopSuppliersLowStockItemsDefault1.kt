/*
 * Ignores its argument and always returns null.
 */
package com.garreto.blood.shop.stock

// Default content type for list items: none.
object ShopSuppliersLowStockItemsDefault1 : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?) = null
}

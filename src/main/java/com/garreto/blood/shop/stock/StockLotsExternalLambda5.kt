/*
 * Returns an initial state picked by classId. 0 to 3 pick stock-lots, low-stock, add-product or
 * movement state, and anything else picks suppliers.
 */
package com.garreto.blood.shop.stock

public class StockLotsExternalLambda5(val classId: Int) : Function0<Any?> {
  public override fun invoke(): Any? = when (classId) {
    0 -> stockLotsInitialState()
    1 -> lowStockInitialState()
    2 -> addProductInitialState()
    3 -> stockMovementInitialState()
    else -> shopSuppliersInitialState()
  }
}

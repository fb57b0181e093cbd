/*
 * Routes one no-argument call to one of nine handlers, and each one gets the same action and
 * state. classId 0 to 7 each pick a stock, pharmacy-stock or supplier handler.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

public class StockLotsExternalLambda3(val classId: Int, val action: Function0<*>,
    val state: MutableState<*>) : Function0<Any?> {
  /**
   * Any classId outside 0 to 7, negatives included, falls to stockConvertStateAction.
   */
  public override fun invoke(): Any? = when (classId) {
    0 -> stockLotsStateAction(action, state)
    1 -> stockConvertConfirm(action, state)
    2 -> stockConvertDismiss(action, state)
    3 -> pharmacyStockStateAction(action, state)
    4 -> shopSuppliersOpen(action, state)
    5 -> shopSuppliersClose(action, state)
    6 -> shopSuppliersConfirm(action, state)
    7 -> shopSuppliersDismiss(action, state)
    else -> stockConvertStateAction(action, state)
  }
}

package com.garreto.blood.shop.sale

import androidx.compose.runtime.MutableState

/** Runs one of the captured no-argument lambdas over a single state, chosen by [`$id`]. */
class SalesListLambda2(
    private val `$id`: Int,
    private val state: MutableState<*>,
) : () -> Any? {
  override fun invoke(): Any? =
    when (`$id`) {
      // The type argument of each cast is erased, so a state holding the wrong type is not caught
      // here. Every id above 2 runs lambdaOk.
      0 -> SalesListKt.lambdaWuState(state as MutableState<String>)
      1 -> CounterSalePosKt.CounterSaleCardCartPart1.lambdaToggleA(state as MutableState<Boolean>)
      2 -> CounterSalePosKt.CounterSaleCardCartPart1.lambdaToggleB(state as MutableState<Boolean>)
      else -> SalesListKt.PharmacySalesList43.lambdaOk(state as MutableState<Boolean>)
    }
}

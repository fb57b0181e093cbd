package com.garreto.blood.shop.sale

import androidx.compose.runtime.MutableIntState

/** Runs one of the captured no-argument lambdas, chosen by [`$id`]. */
class SalesListLambda0(
    private val `value`: Any?,
    private val `$id`: Int,
) : () -> Any? {
  /**
   * Any id other than 0 takes the else branch, so value must then be a MutableIntState.
   */
  override fun invoke(): Any? =
    when (`$id`) {
      0 -> SalesListKt.lambdaSaleRow(`value` as SaleRow)
      else -> SalesListKt.PharmacySalesList2.lambdaIntState(`value` as MutableIntState)
    }
}

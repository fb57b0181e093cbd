package com.garreto.blood.shop.sale

import androidx.compose.runtime.MutableState

/** Runs one of the captured no-argument lambdas over a sale row and a state, chosen by [`$id`]. */
class SalesListPharmacy2Lambda2(
    private val row: SaleRow,
    private val foregroundContext: MutableState<*>,
    private val `$id`: Int,
) : () -> Any? {
  override fun invoke(): Any? =
    when (`$id`) {
      // Any id but 0 runs lambdaRowD; the Int cast on foregroundContext is unchecked at this
      // point.
      0 -> SalesListKt.PharmacySalesList2.lambdaRowC(row, foregroundContext as MutableState<Int>)
      else -> SalesListKt.PharmacySalesList2.lambdaRowD(row, foregroundContext as MutableState<Int>)
    }
}

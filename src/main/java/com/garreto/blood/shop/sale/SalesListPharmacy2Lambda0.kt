package com.garreto.blood.shop.sale

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Runs one of the captured no-argument lambdas over two states, chosen by [`$id`]. */
class SalesListPharmacy2Lambda0(
    private val `$id`: Int,
    private val categoryId: MutableIntState,
    private val searchQuery: MutableState<*>,
) : () -> Any? {
  override fun invoke(): Any? =
    when (`$id`) {
      // The String cast on searchQuery is unchecked because the type argument is erased;
      // categoryId needs no cast.
      0 -> SalesListKt.PharmacySalesList2.lambdaA(categoryId, searchQuery as MutableState<String>)
      else -> SalesListKt.PharmacySalesList2.lambdaB(categoryId, searchQuery as MutableState<String>)
    }
}
